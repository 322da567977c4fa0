// Stand-in for CraftBukkit 1_16_R3's CraftPlayer (see STANDIN in the README).
package org.bukkit.craftbukkit.v1_16_R3.entity;

import org.bukkit.entity.Player;

public class CraftPlayer extends Player {

	public CraftPlayer(String name) {
		super(name);
	}
}
