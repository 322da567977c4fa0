// Stand-in for CraftBukkit 1_12_R1's CraftPlayer (see STANDIN in the README): its handle leads to the player's
// connection.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.NetworkManager;
import net.minecraft.server.v1_12_R1.PlayerConnection;

import org.bukkit.entity.Player;

public class CraftPlayer extends Player {

	private final EntityPlayer handle;

	public CraftPlayer(String name) {
		super(name);
		handle = new EntityPlayer(new PlayerConnection(new NetworkManager(channel)));
	}

	public EntityPlayer getHandle() {
		return handle;
	}
}
