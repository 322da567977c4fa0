// Stand-in for the Minecraft server and the Bukkit API's Server (see STANDIN in the README): a main
// thread that ticks 20 times a second, running sync tasks and console lines; simulated players; one
// line on standard output for each log record and each message.
package org.bukkit;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public abstract class Server {

	/**
	 * Where each output line goes; standard output unless changed.
	 */
	public volatile Consumer<String> out = System.out::println;

	private final File folder;
	private final Logger logger = Logger.getLogger("Minecraft");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final ConcurrentLinkedQueue<FutureTask<?>> jobs = new ConcurrentLinkedQueue<>();
	private volatile Thread mainThread;

	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			print(ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	protected Server(File folder) {
		this.folder = folder;
		logger.setUseParentHandlers(false);
		for (Handler handler : logger.getHandlers())
			logger.removeHandler(handler);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				String source = record.getLoggerName().equals("Minecraft") ? "" : "[" + record.getLoggerName() + "] ";
				print("[" + record.getLevel() + "] " + source + ChatColor.stripColor(record.getMessage()));
				if (record.getThrown() != null) {
					StringWriter trace = new StringWriter();
					record.getThrown().printStackTrace(new PrintWriter(trace));
					for (String line : trace.toString().split("\\R"))
						print(line);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	/**
	 * The version part of this server's CraftBukkit package, e.g. "1_12_R1".
	 */
	public final String getVersion() {
		return getClass().getPackage().getName().replace("org.bukkit.craftbukkit.v", "");
	}

	public synchronized void print(String line) {
		out.accept(line);
	}

	public Logger getLogger() {
		return logger;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public synchronized Player getPlayer(String name) {
		// Only an exact, case-insensitive name matches in this stub; CraftBukkit also returns the
		// closest online player whose name starts with the given text.
		return online.get(name.toLowerCase());
	}

	public synchronized Player getPlayer(java.util.UUID uuid) {
		for (Player player : online.values())
			if (player.getUniqueId().equals(uuid))
				return player;
		return null;
	}

	public synchronized Collection<Player> getOnlinePlayers() {
		// Returns a mutable snapshot, unlike CraftBukkit, which returns an unmodifiable live view
		// of the online players.
		return new ArrayList<>(online.values());
	}

	/**
	 * Starts the main thread, then loads and enables every jar in plugins/ on it.
	 */
	public void start() {
		Bukkit.setServer(this);
		mainThread = new Thread(() -> {
			while (mainThread != null) {
				long next = System.nanoTime() + 50_000_000L;
				scheduler.mainThreadHeartbeat();
				FutureTask<?> job;
				while ((job = jobs.poll()) != null)
					job.run();
				long wait = next - System.nanoTime();
				if (wait > 0)
					java.util.concurrent.locks.LockSupport.parkNanos(wait);
			}
		}, "Server thread");
		mainThread.start();
		runOnMainThread(() -> {
			pluginManager.loadPlugins(new File(folder, "plugins"));
			for (Plugin plugin : pluginManager.getPlugins())
				pluginManager.enablePlugin(plugin);
			logger.info("Done");
		});
	}

	/**
	 * Disables every plugin, the last loaded first, then ends the main thread.
	 */
	public void stop() {
		runOnMainThread(() -> {
			List<Plugin> plugins = pluginManager.getPlugins();
			for (int i = plugins.size() - 1; i >= 0; i--)
				pluginManager.disablePlugin(plugins.get(i));
			mainThread = null;
		});
		scheduler.shutdown();
	}

	/**
	 * Runs the job on the main thread and waits for it.
	 */
	public void runOnMainThread(Runnable job) {
		FutureTask<Object> task = new FutureTask<>(job, null);
		if (Thread.currentThread() == mainThread)
			task.run();
		else
			jobs.add(task);
		try {
			task.get();
		} catch (Exception e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	/**
	 * Handles one console line on the main thread (see STANDIN in the README for the lines).
	 */
	public void console(String line) {
		runOnMainThread(() -> {
			try {
				handle(line);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Couldn't handle console line: " + line, e);
			}
		});
	}

	private void handle(String line) throws Exception {
		String[] words = line.split(" ", 3);
		boolean playerLine = java.util.Arrays.asList("join", "quit", "op", "perm", "as", "settings", "click").contains(words[0]);
		Player player = playerLine && words.length > 1 ? player(words[1]) : null;
		switch (words[0]) {
			case "join":
				// The login result is never checked here, so a plugin that disallows the login
				// still sees the player join; Bukkit would turn the player away.
				PlayerLoginEvent login = new PlayerLoginEvent(player, PlayerLoginEvent.Result.ALLOWED);
				pluginManager.callEvent(login);
				synchronized (this) {
					online.put(player.getName().toLowerCase(), player);
				}
				pluginManager.callEvent(new PlayerJoinEvent(player));
				logger.info(player.getName() + " joined the game");
				return;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(player));
				synchronized (this) {
					online.remove(player.getName().toLowerCase());
				}
				logger.info(player.getName() + " left the game");
				return;
			case "op":
				player.setOp(true);
				return;
			case "perm":
				player.grant(words[2]);
				return;
			case "as":
				if (!words[2].startsWith("/")) {
					print("<" + player.getName() + "> " + words[2]);
					return;
				}
				PlayerCommandPreprocessEvent preprocess = new PlayerCommandPreprocessEvent(player, words[2]);
				pluginManager.callEvent(preprocess);
				if (!preprocess.isCancelled())
					dispatchCommand(player, words[2].substring(1));
				return;
			case "settings":
				Class<?> packet;
				try {
					packet = Class.forName("net.minecraft.server.v" + getVersion() + ".PacketPlayInSettings");
				} catch (ClassNotFoundException e) {
					pluginManager.callEvent(new PlayerLocaleChangeEvent(player, words[2]));
					return;
				}
				player.channel.writeInbound(packet.getConstructor(String.class).newInstance(words[2]));
				return;
			case "click":
				Inventory inventory = player.getOpenInventory();
				int slot = Integer.parseInt(words[2]);
				if (inventory == null) {
					print("[click " + player.getName() + "] no inventory open");
					return;
				}
				InventoryClickEvent click = new InventoryClickEvent(player, inventory, slot);
				pluginManager.callEvent(click);
				if (!click.isCancelled() && inventory.getItem(slot) != null) {
					print("[click " + player.getName() + "] took " + ChatColor.stripColor(inventory.getItem(slot).getItemMeta().getDisplayName()));
					inventory.setItem(slot, null);
				}
				return;
			case "tab":
				CommandSender sender = words[1].equalsIgnoreCase("console") ? console : player(words[1]);
				String[] parts = words[2].replaceFirst("^/", "").split(" ", -1);
				Command command = pluginManager.getCommandMap().getCommand(parts[0]);
				List<String> completions = command == null ? new ArrayList<>()
						: command.tabComplete(sender, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
				print("[tab " + sender.getName() + "] " + String.join(", ", completions));
				return;
			default:
				dispatchCommand(console, line.replaceFirst("^/", ""));
		}
	}

	/**
	 * Exceptions from the command are logged and nothing is returned, unlike Bukkit, where
	 * dispatchCommand returns a boolean and throws CommandException.
	 */
	public void dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		Command command = pluginManager.getCommandMap().getCommand(parts[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, parts[0], java.util.Arrays.copyOfRange(parts, 1, parts.length));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
		}
	}

	/**
	 * The player of that name, created as this version's CraftPlayer the first time it is named.
	 */
	private synchronized Player player(String name) throws Exception {
		Player player = players.get(name.toLowerCase());
		if (player == null) {
			player = (Player) Class.forName("org.bukkit.craftbukkit.v" + getVersion() + ".entity.CraftPlayer")
					.getConstructor(String.class).newInstance(name);
			players.put(name.toLowerCase(), player);
		}
		return player;
	}
}
