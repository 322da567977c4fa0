/*
 * Holds placeholder-to-replacement pairs, and adding a placeholder that already exists replaces
 * its value.
 */
package eu.ixtator.core.utils;

import java.util.HashMap;
import java.util.Map;

public class Placeholders {

	protected final Map<String, String> placeholders = new HashMap<>();

	public Map<String, String> get() {
		// Returns a copy, so changes the caller makes never reach the stored map.
		return new HashMap<>(placeholders);
	}

	public Placeholders add(String placeholder, String replacement) {
		placeholders.put(placeholder, replacement);
		return this;
	}

	public void remove(String placeholder) {
		placeholders.remove(placeholder);
	}

}
