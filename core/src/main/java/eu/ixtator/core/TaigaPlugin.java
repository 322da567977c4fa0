/*
 * Plugin entry class that runs the core setup only when the instance is exactly this class, not a
 * subclass. onEnable installs a locale packet listener, loads or downloads the API plugin, copies
 * the default config and language files, builds the player manager, starts tasks and SQL, and
 * registers commands, listeners and a permission tree. onDisable cancels tasks, clears GUIs and
 * removes every recorded permission. Config files are cached per filename and loaded on first use.
 * TaigaValidator has a private constructor, so only this class can create the instances it passes
 * to Task, GuiInventory and PlayerManager.
 */
package eu.ixtator.core;

import eu.ixtator.core.commands.LanguageCmd;
import eu.ixtator.core.commands.TaigaPluginCmd;
import eu.ixtator.core.events.PlayerJoinQuit;
import eu.ixtator.core.events.PlayerLogin;
import eu.ixtator.core.gui.GuiInventory;
import eu.ixtator.core.gui.InventoryClick;
import eu.ixtator.core.packet.settings.LocaleListener;
import eu.ixtator.core.packet.settings.PacketManager;
import eu.ixtator.core.packet.settings.PacketPlayInSettingsListener;
import eu.ixtator.core.player.Language;
import eu.ixtator.core.player.LanguagePlayer;
import eu.ixtator.core.player.PlayerManager;
import eu.ixtator.core.sql.SQLManager;
import eu.ixtator.core.task.Task;
import eu.ixtator.core.utils.Downloads;
import eu.ixtator.core.utils.StringUtils;
import eu.ixtator.core.utils.TextList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class TaigaPlugin extends JavaPlugin {
	
	/**
	 * Static, so every instance shares one packet manager; the listener field stays null until
	 * onEnable runs.
	 */
	private static final PacketManager packetManager = new PacketManager();
	private static PacketPlayInSettingsListener packetPlayInSettingsListener;

	public final PluginDescriptionFile pdf = getDescription();
	public final Logger logger = new Logger(this);

	public final String name = pdf.getFullName();

	public final BukkitScheduler scheduler = getServer().getScheduler();
	protected final PluginManager pluginManager = getServer().getPluginManager();

	public void onEnable() {
		// Subclasses share this class but must not run the core setup
		if(getClass() != TaigaPlugin.class)
			return;
		
		packetPlayInSettingsListener = packetManager.addPacketPlayInSettingsListener(new LanguageListener());
		
		// false allows one download attempt if the API jar cannot be loaded.
		loadAPI(false);

		// The default config is copied first so the logging key can be read; Enum.valueOf throws
		// if the value is missing or names no Logger.Level.
		saveResource("config.yml", false);
		logger.setLevel(Logger.Level.valueOf(getConfig("config.yml").getString("logging")));

		registerPlayerManager();

		Task.init();
		SQLManager.init();

		// The anonymous subclass supplies a validator, which only this class can construct.
		getCommand("language").setExecutor(new LanguageCmd() {

			@Override
			protected final TaigaValidator getValidator() {
				return new TaigaValidator();
			}

		});

		TaigaPluginCmd taigaPluginCmd = new TaigaPluginCmd();
		getCommand("taigaplugin").setExecutor(taigaPluginCmd);
		getCommand("taigaplugin").setTabCompleter(taigaPluginCmd);

		addEventListener(new PlayerLogin());
		addEventListener(new PlayerJoinQuit());
		addEventListener(new InventoryClick());
		addEventListener(new TextList.TextListener());
		
		PermissionManager main = new PermissionManager("taigacore", true);
		main.register("language", "Allows you to use /language");
		
		PermissionManager taigaplugin = new PermissionManager("taigacore.taigaplugin", true);
		taigaplugin.register("help", "Allows you to get a list of commands");
		taigaplugin.register("plugins", "Allows you to get a list of plugins");
		taigaplugin.register("check", "Allows you to check for updates");
		taigaplugin.register("delete", "Allows you to delete a plugin");
		taigaplugin.register("install", "Allows you to install a plugin");
		taigaplugin.register("load", "Allows you to load a plugin");
		taigaplugin.register("unload", "Allows you to unload a plugin");
		taigaplugin.register("enable", "Allows you to enable a plugin");
		taigaplugin.register("disable", "Allows you to disable a plugin");
		
		// The taigaplugin subtree is completed and attached before the root is completed.
		main.addChildren(taigaplugin.complete());
		
		// The completed map is kept so onDisable can remove each permission it names.
		permissions = main.complete();

		logger.info(name + " has been enabled.");
	}
	
	public static final PacketPlayInSettingsListener getPacketPlayInSettingsListener() {
		return packetPlayInSettingsListener;
	}
	
	/**
	 * Keyed by filename, for example "config.yml" or "lang/config.yml".
	 */
	private final Map<String, FileConfiguration> configs = new HashMap<>();

	@Deprecated
	public final FileConfiguration getConfig() {
		return getConfig("config.yml");
	}

	/**
	 * Loads from disk only on first request; later changes to the file stay unseen until
	 * reloadConfig.
	 */
	public final FileConfiguration getConfig(String filename) {
		if(configs.get(filename) == null)
			reloadConfig(filename);
		return configs.get(filename);
	}

	@Deprecated
	public final void reloadConfig() {
		reloadConfig("config.yml");
	}

	/**
	 * Replaces the cached object, so references taken earlier from getConfig no longer match the
	 * cache.
	 */
	public final void reloadConfig(String filename) {
		File file = new File(getDataFolder(), filename);
		configs.put(filename, YamlConfiguration.loadConfiguration(file));
	}

	@Deprecated
	public final void saveConfig() {
		saveConfig("config.yml");
	}

	/**
	 * Writes the cached object, including any edits made in memory; an IOException is logged, not
	 * thrown.
	 */
	public final void saveConfig(String filename) {
		try {
			getConfig(filename).save(new File(getDataFolder(), filename));
		} catch (IOException e) {
			logger.error("Cannot write to file " + new File(getDataFolder(), filename).toPath(), e);
		}
	}

	@Deprecated
	public final void saveDefaultConfig() { saveResource("config.yml", false); }

	public void saveResource(String resourcePath, boolean replace) {
		// Resource lookup keeps forward slashes; only the target path on disk uses the platform
		// separator.
		String path =  File.separator.equals("/") ? resourcePath : resourcePath.replace("/", File.separator);
		File file = new File(getDataFolder(), path);
		InputStream in = this.getResource(resourcePath);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found.");
		}

		// Creates the parent directories, e.g. the lang folder for "lang/en_us.yml".
		new File(file.getPath().substring(0, file.getPath().lastIndexOf(File.separator))).mkdirs();

		// An existing file is kept unless replace is true, so user edits survive restarts. The
		// resource is closed either way.
		try (InputStream resource = in) {
			if (!file.exists() || replace) {
				try (OutputStream out = new FileOutputStream(file)) {
					// Copies in 1024-byte chunks until read returns no more bytes.
					byte[] buff = new byte[1024];
					int length;
					while((length = resource.read(buff)) > 0) {
						out.write(buff, 0, length);
					}
				}
			}
		} catch (IOException e) {
			logger.error("Could not save " + path, e);
		}
	}

	/**
	 * Filled at the end of onEnable and emptied in onDisable.
	 */
	private Map<String, Boolean> permissions = new HashMap<>();

	public void onDisable() {
		if(getClass() != TaigaPlugin.class)
			return;
		
		Task.cancelAll(new TaigaValidator());
		GuiInventory.clear(new TaigaValidator());

		// The wildcard node is removed on its own, then each recorded name.
		pluginManager.removePermission("taigacore.*");

		for(String permission : permissions.keySet())
			pluginManager.removePermission(permission);

		permissions.clear();

		logger.info(name + " has been disabled.");
	}

	/**
	 * Static access to the data folder for code without an instance, such as the Plugin enum.
	 */
	public static final File dataFolder() {
		return getPlugin(TaigaPlugin.class).getDataFolder();
	}

	protected final void addEventListener(Listener listener) {
		pluginManager.registerEvents(listener, this);
	}

	/**
	 * Null until registerPlayerManager runs; any earlier manager is closed before it is replaced.
	 */
	private PlayerManager<TaigaPlayer> playerManager = null;

	public final PlayerManager<TaigaPlayer> getCorePlayerManager() {
		return playerManager;
	}

	/**
	 * Bundled language files are copied without overwriting. Each key in lang/config.yml except
	 * default-language maps a locale to a file under lang/, e.g. en_us: en_us.yml becomes
	 * Language("en_us", lang/en_us.yml).
	 */
	private final void registerPlayerManager() {
		saveResource("lang/config.yml", false);
		saveResource("lang/de_de.yml", false);
		saveResource("lang/en_pt.yml", false);
		saveResource("lang/en_uk.yml", false);
		saveResource("lang/en_us.yml", false);
		saveResource("lang/lol_us.yml", false);
		saveResource("lang/nl_nl.yml", false);
		
		if(playerManager != null)
			playerManager.close();

		File languageConfigFile = new File(getDataFolder(), "lang/config.yml");
		FileConfiguration languageConfig = YamlConfiguration.loadConfiguration(languageConfigFile);

		Map<String, Language> languages = new HashMap<>();
		for(String key : languageConfig.getKeys(false)) {
			if(key.equalsIgnoreCase("default-language"))
				continue;
			Language language = new Language(key, new File(getDataFolder(), "lang/" + languageConfig.getString(key)));
			language.load();
			languages.put(key, language);
		}
		String defaultLanguage = languageConfig.getString("default-language");

		// The fallback TaigaPlayer has no Bukkit player, so its messages go to the log; if
		// default-language names no loaded language, it throws on send.
		playerManager = PlayerManager.register(TaigaPlayer.class, 
				this, 
				defaultLanguage, 
				languages, 
				new TaigaPlayer(null, languages.get(defaultLanguage)));
		addEventListener(playerManager);
	}
	
	/**
	 * If the API is absent, it loads TaigaCore_API.jar from the data folder. On failure the file
	 * is recreated empty and a download runs once, retrying with downloaded set to true so no
	 * second download follows. After a successful load, the recursive call reaches the else branch
	 * and enables the plugin.
	 */
	private final void loadAPI(boolean downloaded) {
		org.bukkit.plugin.Plugin api = pluginManager.getPlugin("TaigaCore_API");
		if(api == null) {
			File file = new File(getDataFolder(), "TaigaCore_API.jar");
			file.mkdirs();
			
			try {
				api = pluginManager.loadPlugin(file);
			} catch (InvalidPluginException | InvalidDescriptionException e) {
				file.delete();
				try {
					file.createNewFile();
				} catch(Exception ex) {
					logger.error("Couldn't create TaigaCore_API.jar file", ex);
				}
				
				if(downloaded)
					return;
				
				Downloads.downloadAPI("TaigaCore", file, () -> loadAPI(true));
			}
			
			if(api != null)
				loadAPI(false);
		}else if(!pluginManager.isPluginEnabled(api))
			pluginManager.enablePlugin(api);
	}

	private static class LanguageListener implements LocaleListener {

		@Override
		public void onLocaleChange(Player player, String locale) {
			getPlugin(TaigaPlugin.class).logger.info("Received packet from player " + player.getName() + ": PacketPlayInSettings - Locale changed to " + locale);
			for(PlayerManager<?> messager : PlayerManager.getManagers(new TaigaValidator())) {
				if(messager.getPlayer(player) == null)
					continue;
				// An unknown locale falls back to the manager's default, e.g. fr_fr with no fr_fr
				// entry uses defaultLanguage; a player already on that language is skipped on the
				// next line.
				String language = messager.languages.get(locale) == null ? messager.defaultLanguage : locale;
				if(messager.getPlayer(player).getLanguage().locale.equalsIgnoreCase(language))
					continue;
				messager.getPlayer(player).setLanguage(messager.languages.get(language));
			}
		}

	}

	/**
	 * Its only constructor is private, so holding an instance shows the caller is this class.
	 */
	public static final class TaigaValidator {

		private TaigaValidator() {}

	}

	/**
	 * A language player that also works without a Bukkit player; the null-player form serves as
	 * the console fallback.
	 */
	public static final class TaigaPlayer extends LanguagePlayer {

		private TaigaPlayer(Player player) {
			super(player);
		}

		private TaigaPlayer(Player player, Language language) {
			super(player, language);
		}
		
		@Override
		public final void sendMessage(String name, Map<String, String> placeholders) throws IllegalArgumentException {
			if(player != null)
				super.sendMessage(name, placeholders);
			else {
				// Without a player the message goes to the console log
				if(language == null)
					throw new IllegalStateException("No language set");
				if(!language.hasMessage(name))
					throw new IllegalArgumentException("Message does not exist");

				// Each placeholder replaces its key in every line, one entry at a time, e.g.
				// {"%p%" -> "x"} turns "Hi %p%" into "Hi x"; colours are applied before each line
				// is logged.
				List<String> message = language.getMessage(name);
				if(placeholders != null)
					for(Map.Entry<String, String> placeholder : placeholders.entrySet())
						message.replaceAll(m -> m.replace(placeholder.getKey(), placeholder.getValue()));
				message.forEach(m -> getPlugin(TaigaPlugin.class).logger.info(StringUtils.colors(m)));
			}
		}

	}
}
