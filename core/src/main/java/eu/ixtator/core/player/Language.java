/*
 * Holds the messages of one locale as named lists of lines, backed by a YAML file. load copies
 * every leaf key of the config into the map, setMessage and removeMessage edit the map, and save
 * writes the map into the config and then to disk. loadLanguages builds one instance per locale
 * listed in lang/config.yml, with defaults from the plugin jar layered under the file on disk.
 * getMessage reads only the map, so a changed file is seen only after reloadConfig followed by
 * load.
 */
package eu.ixtator.core.player;

import eu.ixtator.core.Logger;
import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Language {
	
	public final String locale;
	private final File configFile;
	/**
	 * Not final because reloadConfig replaces it. The messages map is not refreshed by that call.
	 */
	private FileConfiguration config;
	/**
	 * The map passed to the constructor is stored directly, not copied, so the caller and this
	 * object share it.
	 */
	private final Map<String, List<String>> messages;
	private static final CommandSender consoleSender = Bukkit.getConsoleSender();
	
	
	public Language(String locale, File configFile) {
		this(locale, configFile, YamlConfiguration.loadConfiguration(configFile));
	}
	
	public Language(String locale, File configFile, FileConfiguration config) {
		this(locale, configFile, config, new HashMap<>());
	}
	
	public Language(String locale, File configFile, Map<String, List<String>> messages) {
		this(locale, configFile, YamlConfiguration.loadConfiguration(configFile), messages);
	}

	public Language(String locale, File configFile, FileConfiguration config, Map<String, List<String>> messages) {
		this.locale = locale;
		this.configFile = configFile;
		this.config = config;
		this.messages = messages;
	}

	public void setMessage(String name, String message) {
		List<String> messages = new ArrayList<>();
		messages.add(message);
		setMessage(name, messages);
	}

	public void setMessage(String name, List<String> messages) {
		if (messages == null) {
			removeMessage(name);
			return;
		}
		
		// Null and empty lines are removed from the given list itself, and that same list is
		// stored. For example, [null, ""] becomes empty and deletes the message.
		messages.removeIf(l -> l == null || l.isEmpty());
		
		if (messages.isEmpty()) {
			removeMessage(name);
		} else {
			this.messages.put(name, messages);
		}
	}

	public void removeMessage(String name) {
		messages.remove(name);
	}

	public List<String> getMessage(String name) {
		return messages.get(name);
	}

	public boolean hasMessage(String name) {
		return getMessage(name) != null;
	}

	public void reloadConfig() {
		this.config = YamlConfiguration.loadConfiguration(configFile);
	}
	
	public Language load() {
		// getKeys(true) walks nested keys, so a message under section "a" with key "b" is stored
		// as "a.b" and the section "a" itself is skipped. Existing entries are overwritten, and entries
		// absent from the config are kept.
		for (String key : config.getKeys(true)) {
			if (config.isConfigurationSection(key))
				continue;
			List<String> messages;
			if (config.isList(key)) {
				messages = config.getStringList(key);
			} else {
				messages = new ArrayList<>();
				messages.add(config.getString(key));
			}
			this.messages.put(key, messages);
		}
		
		return this;
	}

	public void save() {
		// A one-line message is written as a plain string and a longer one as a list, the two
		// shapes that load reads back.
		this.messages.entrySet().forEach(m -> config.set(m.getKey(), (m.getValue().size() == 1 ? m.getValue().get(0) : m.getValue())));
		try {
			config.save(configFile);
		} catch (IOException e) {
			TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't save language", e);
		}
	}
	
	@SuppressWarnings("resource")
	public static Map<String, Language> loadLanguages(TaigaPlugin plugin) {
		Map<String, Language> languages = new HashMap<>();
		
		FileConfiguration config = plugin.getConfig("lang/config.yml");

		// Every top-level key except default-language is a locale, and its value is that locale's
		// file name under lang/.
		config.getKeys(false).forEach(locale -> {
			if (locale.equals("default-language"))
				return;
			
			String path = "lang/" + config.getString(locale);
			
			//load config of specified language from disk (plugins subfolder)
			File file = new File(plugin.getDataFolder(), path);
			FileConfiguration lang = YamlConfiguration.loadConfiguration(file);
			
			//add defaults from jar file, if it holds this language
			InputStream resource = plugin.getResource(path);
			if (resource != null)
				lang.addDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(resource)));
			// With copyDefaults on, keys present only in the jar copy are also returned by
			// getKeys, so load picks them up as messages.
			lang.options().copyDefaults(true);
			
			languages.put(locale, new Language(locale, file, lang).load());
		});
		
		return languages;
	}

	public static void consoleMessage(Logger logger, Language language, String name, Map<String, String> placeholders) {
		// An unknown name throws instead of sending anything.
		if(language.getMessage(name) == null)
			throw new IllegalArgumentException("Message does not exist");
		
		// A copy, so the placeholder and color replacement never changes the stored lines.
		List<String> message = new ArrayList<>(language.getMessage(name));
		// A message loaded as an empty YAML list sends nothing.
		if (message.isEmpty())
			return;
		
		message.replaceAll(m -> {
			final StringUtils.RString msg = new StringUtils.RString(m);
			if(placeholders != null)
				placeholders.forEach(msg::replace);
			
			return StringUtils.colors(msg.toString());
		});
		
		message.forEach(consoleSender::sendMessage);
	}
}
