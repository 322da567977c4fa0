package eu.ixtator.core;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The main class of the small plug-ins that the tests load, such as PowerPerms.
 */
public class SimplePlugin extends JavaPlugin {
}
