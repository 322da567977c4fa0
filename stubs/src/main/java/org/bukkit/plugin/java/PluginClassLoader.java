// Stand-in for the Bukkit API's plugin class loader (see STANDIN in the README): loads a plugin jar and
// creates its main class; the plugin's constructor reaches this loader to initialise itself. A class its jar
// and the server lack is looked up in the jars of the other loaded plugins.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {

	/**
	 * The loader whose plugin is being created.
	 */
	static PluginClassLoader initializing;

	final PluginDescriptionFile description;
	final File dataFolder;
	final File file;
	final Server server;
	public final JavaPlugin plugin;
	private JavaPlugin pluginInit;

	public PluginClassLoader(ClassLoader parent, PluginDescriptionFile description, File dataFolder, File file, Server server) throws Exception {
		super(new URL[] { file.toURI().toURL() }, parent);
		this.description = description;
		this.dataFolder = dataFolder;
		this.file = file;
		this.server = server;
		Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, this).asSubclass(JavaPlugin.class);
		synchronized (PluginClassLoader.class) {
			initializing = this;
			try {
				plugin = main.getDeclaredConstructor().newInstance();
			} finally {
				initializing = null;
			}
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try {
			return super.findClass(name);
		} catch (ClassNotFoundException e) {
			for (Plugin other : server.getPluginManager().getPlugins()) {
				ClassLoader loader = other.getClass().getClassLoader();
				if (loader != this && loader instanceof PluginClassLoader) {
					Class<?> found = ((PluginClassLoader) loader).findOwnClass(name);
					if (found != null)
						return found;
				}
			}
			throw e;
		}
	}

	/**
	 * A class of this loader's own jar, or null.
	 */
	private Class<?> findOwnClass(String name) {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			try {
				return loaded != null ? loaded : super.findClass(name);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}

	void initialize(JavaPlugin plugin) {
		pluginInit = plugin;
		plugin.init(this);
	}
}
