// Stand-in for the Bukkit API's HandlerList (see STANDIN in the README).
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class HandlerList {

	public static void unregisterAll(Plugin plugin) {
		Bukkit.getServer().getPluginManager().unregisterAll(plugin);
	}
}
