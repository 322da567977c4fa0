// Stand-in for the Bukkit API's plugin manager (see STANDIN in the README): loads, enables and disables
// plugin jars, holds their commands, listeners and permission nodes, and calls events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * Keeps loaded plugins, their command map, permission nodes and annotated event handlers, which
 * callEvent runs in priority order; plugins come in through loadPlugins or loadPlugin and are
 * switched by enablePlugin and disablePlugin, and getPlugin matches the exact name, where Bukkit
 * first turns spaces into underscores.
 */
public class PluginManager {

	private final Server server;
	private final SimpleCommandMap commandMap = new SimpleCommandMap();
	private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
	private final Map<String, Plugin> lookupNames = new HashMap<>();
	private final Map<String, Permission> permissions = new HashMap<>();
	private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

	public PluginManager(Server server) {
		this.server = server;
	}

	public Plugin getPlugin(String name) {
		return lookupNames.get(name);
	}

	public List<Plugin> getPlugins() {
		return new ArrayList<>(plugins);
	}

	public SimpleCommandMap getCommandMap() {
		return commandMap;
	}

	public boolean isPluginEnabled(String name) {
		return isPluginEnabled(getPlugin(name));
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
	}

	/**
	 * Reads plugin.yml and creates the main class in a class loader of the jar's own; the plugin stays
	 * disabled.
	 */
	public Plugin loadPlugin(File file) throws InvalidPluginException, InvalidDescriptionException {
		return loadPlugin(file, new PluginDescriptionFile(file));
	}

	private Plugin loadPlugin(File file, PluginDescriptionFile description) throws InvalidPluginException {
		File dataFolder = new File(file.getParentFile(), description.getName());
		JavaPlugin plugin;
		try {
			plugin = new PluginClassLoader(getClass().getClassLoader(), description, dataFolder, file, server).plugin;
		} catch (Throwable e) {
			throw new InvalidPluginException("Cannot load " + file, e);
		}
		plugins.add(plugin);
		lookupNames.put(description.getName(), plugin);
		return plugin;
	}

	/**
	 * Every jar in the folder, in name order, each after the plugins of its depend list; what cannot be
	 * loaded is logged.
	 */
	public void loadPlugins(File folder) {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		Map<File, PluginDescriptionFile> pending = new java.util.LinkedHashMap<>();
		for (File file : files) {
			try {
				pending.put(file, new PluginDescriptionFile(file));
			} catch (InvalidDescriptionException e) {
				server.getLogger().log(Level.SEVERE, "Could not load '" + file.getPath() + "'", e);
			}
		}
		boolean progress = true;
		while (progress) {
			progress = false;
			for (Map.Entry<File, PluginDescriptionFile> jar : new ArrayList<>(pending.entrySet())) {
				// Only depend is consulted here, so softdepend and loadbefore, which Bukkit also
				// uses for ordering, have no effect.
				if (!jar.getValue().getDepend().stream().allMatch(depend -> getPlugin(depend) != null))
					continue;
				pending.remove(jar.getKey());
				progress = true;
				try {
					loadPlugin(jar.getKey(), jar.getValue());
				} catch (Exception e) {
					server.getLogger().log(Level.SEVERE, "Could not load '" + jar.getKey().getPath() + "'", e);
				}
			}
		}
		for (Map.Entry<File, PluginDescriptionFile> jar : pending.entrySet())
			server.getLogger().severe("Could not load '" + jar.getKey().getPath() + "': missing or unloadable dependency in "
					+ jar.getValue().getDepend());
	}

	public void enablePlugin(Plugin plugin) {
		if (plugin.isEnabled())
			return;
		for (Map.Entry<String, List<String>> command : plugin.getDescription().getCommands().entrySet())
			if (((JavaPlugin) plugin).getCommand(command.getKey()) == null)
				commandMap.register(plugin.getDescription().getName(), new PluginCommand(command.getKey(), command.getValue(), plugin));
		server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(true);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
		}
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugin.isEnabled())
			return;
		server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
		try {
			((JavaPlugin) plugin).setEnabled(false);
		} catch (Throwable e) {
			server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
		}
		server.getScheduler().cancelTasks(plugin);
		unregisterAll(plugin);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found here, while Bukkit also takes a listener's declared
		// private ones; the plugin is not required to be enabled either, which Bukkit checks by
		// throwing IllegalPluginAccessException.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler handler = method.getAnnotation(EventHandler.class);
			if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				method.setAccessible(true);
				listeners.add(new RegisteredListener(plugin, listener, method, handler.priority().ordinal()));
			}
		}
		// A stable sort, so handlers of one priority keep their registration order.
		listeners.sort(Comparator.comparingInt(registered -> registered.priority));
	}

	public void unregisterAll(Plugin plugin) {
		listeners.removeIf(registered -> registered.plugin == plugin);
	}

	/**
	 * Runs every handler of the event's type, lowest priority first.
	 */
	public void callEvent(Event event) {
		for (RegisteredListener registered : listeners) {
			if (!registered.method.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				registered.method.invoke(registered.listener, event);
			} catch (InvocationTargetException | IllegalAccessException e) {
				server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to "
						+ registered.plugin.getDescription().getFullName(), e instanceof InvocationTargetException ? e.getCause() : e);
			}
		}
	}

	public void addPermission(Permission permission) {
		if (permissions.containsKey(permission.getName()))
			throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
		permissions.put(permission.getName(), permission);
	}

	public Permission getPermission(String name) {
		return permissions.get(name.toLowerCase());
	}

	public void removePermission(String name) {
		permissions.remove(name.toLowerCase());
	}

	private static final class RegisteredListener {

		private final Plugin plugin;
		private final Listener listener;
		private final Method method;
		private final int priority;

		private RegisteredListener(Plugin plugin, Listener listener, Method method, int priority) {
			this.plugin = plugin;
			this.listener = listener;
			this.method = method;
			this.priority = priority;
		}
	}
}
