// Stand-in for the Bukkit API's Plugin (see STANDIN in the README).
package org.bukkit.plugin;

public interface Plugin {

	PluginDescriptionFile getDescription();

	boolean isEnabled();
}
