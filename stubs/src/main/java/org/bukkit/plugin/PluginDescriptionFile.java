// Stand-in for the Bukkit API's PluginDescriptionFile (see STANDIN in the README): a jar's plugin.yml
// (name, version, main, depend, commands with aliases).
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.yaml.snakeyaml.Yaml;

/**
 * Reads plugin.yml straight from a jar file, which Bukkit's class does not do (it takes a stream),
 * and keeps only name, version, main, depend and each command's aliases; the name is neither
 * validated nor has its spaces replaced, as Bukkit does.
 */
public final class PluginDescriptionFile {

	private final String name;
	private final String version;
	private final String main;
	private final List<String> depend = new ArrayList<>();
	private final Map<String, List<String>> commands = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(File jar) throws InvalidDescriptionException {
		try (JarFile file = new JarFile(jar)) {
			ZipEntry entry = file.getEntry("plugin.yml");
			if (entry == null)
				throw new InvalidDescriptionException("Jar does not contain plugin.yml", null);
			Map<String, Object> yaml;
			try (InputStream in = file.getInputStream(entry)) {
				yaml = (Map<String, Object>) new Yaml().load(in);
			}
			name = yaml.get("name").toString();
			version = yaml.get("version").toString();
			main = yaml.get("main").toString();
			Object depend = yaml.get("depend");
			if (depend instanceof List)
				for (Object plugin : (List<Object>) depend)
					this.depend.add(plugin.toString());
			else if (depend != null)
				this.depend.add(depend.toString());
			Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) yaml.get("commands");
			if (commands != null)
				for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
					Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
					this.commands.put(command.getKey(), aliases instanceof List ? (List<String>) aliases
							: aliases == null ? new ArrayList<>() : Collections.singletonList(aliases.toString()));
				}
		} catch (InvalidDescriptionException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidDescriptionException("Invalid plugin.yml in " + jar, e);
		}
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getMain() {
		return main;
	}

	/**
	 * The plugins that must be loaded before this one.
	 */
	public List<String> getDepend() {
		return depend;
	}

	public String getFullName() {
		return name + " v" + version;
	}

	/**
	 * Each command name with its aliases.
	 */
	public Map<String, List<String>> getCommands() {
		return commands;
	}
}
