// Stand-in for CraftBukkit 1_12_R1's CraftServer (see STANDIN in the README): the server of this version.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;

import org.bukkit.Server;

public class CraftServer extends Server {

	public CraftServer(File folder) {
		super(folder);
	}
}
