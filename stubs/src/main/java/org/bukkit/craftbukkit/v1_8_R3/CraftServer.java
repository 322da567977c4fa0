// Stand-in for CraftBukkit 1_8_R3's CraftServer (see STANDIN in the README): the server of this version.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.File;

import org.bukkit.Server;

public class CraftServer extends Server {

	public CraftServer(File folder) {
		super(folder);
	}
}
