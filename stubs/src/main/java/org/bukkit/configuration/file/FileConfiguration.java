// Stand-in for the Bukkit API's FileConfiguration (see STANDIN in the README): nested values reached by
// paths such as "a.b", with defaults that can be copied in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FileConfiguration {

	protected final Map<String, Object> values = new LinkedHashMap<>();
	private FileConfiguration defaults;

	public abstract void save(File file) throws IOException;

	public Object get(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map))
				return defaults == null ? null : defaults.get(path);
			value = ((Map<?, ?>) value).get(key);
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : value.toString();
	}

	public boolean isConfigurationSection(String path) {
		return get(path) instanceof Map;
	}

	public boolean isList(String path) {
		return get(path) instanceof List;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object value = get(path);
		// Every item is kept through String.valueOf, with null items kept as "null"; Bukkit keeps
		// only strings and primitive wrappers.
		if (value instanceof List)
			for (Object item : (List<?>) value)
				list.add(String.valueOf(item));
		return list;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> section = values;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				if (value == null)
					return;
				section.put(keys[i], child = new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) child;
		}
		if (value == null)
			section.remove(keys[keys.length - 1]);
		else
			section.put(keys[keys.length - 1], value);
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		collectKeys(values, "", deep, keys);
		return keys;
	}

	private static void collectKeys(Map<?, ?> section, String prefix, boolean deep, Set<String> keys) {
		for (Map.Entry<?, ?> entry : section.entrySet()) {
			String key = prefix + entry.getKey();
			keys.add(key);
			if (deep && entry.getValue() instanceof Map)
				collectKeys((Map<?, ?>) entry.getValue(), key + ".", true, keys);
		}
	}

	public void addDefaults(FileConfiguration defaults) {
		// Each call replaces the earlier defaults here; Bukkit merges the new values into the
		// existing ones.
		this.defaults = defaults;
	}

	public Options options() {
		return new Options();
	}

	public final class Options {

		/**
		 * Copies every default value that this configuration lacks into it, so it is saved too.
		 */
		public Options copyDefaults(boolean copy) {
			if (copy && defaults != null)
				for (String key : defaults.getKeys(true))
					if (!(defaults.get(key) instanceof Map) && get(key) == defaults.get(key))
						set(key, defaults.get(key));
			return this;
		}
	}
}
