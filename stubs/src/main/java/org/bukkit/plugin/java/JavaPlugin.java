// Stand-in for the Bukkit API's JavaPlugin (see STANDIN in the README): set up by its class loader before
// the subclass's field initialisers run. It declares no config methods; TaigaPlugin has its own.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private Server server;
	private PluginClassLoader classLoader;
	private Logger logger;
	private boolean enabled;

	public JavaPlugin() {
		PluginClassLoader.initializing.initialize(this);
	}

	final void init(PluginClassLoader loader) {
		this.classLoader = loader;
		this.description = loader.description;
		this.dataFolder = loader.dataFolder;
		this.server = loader.server;
		this.logger = Logger.getLogger(description.getName());
		this.logger.setParent(server.getLogger());
	}

	/**
	 * The loaded plugin whose main class is exactly this class.
	 */
	public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
		for (Plugin plugin : Bukkit.getServer().getPluginManager().getPlugins())
			if (plugin.getClass() == clazz)
				return clazz.cast(plugin);
		throw new IllegalArgumentException(clazz.getName() + " is not loaded");
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	public final Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * A file inside the plugin's own jar, or null.
	 */
	public InputStream getResource(String filename) {
		try {
			URL url = classLoader.findResource(filename);
			if (url == null)
				return null;
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public PluginCommand getCommand(String name) {
		org.bukkit.command.Command command = server.getPluginManager().getCommandMap().getCommand(name);
		return command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == this ? (PluginCommand) command : null;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled)
			onEnable();
		else
			onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
