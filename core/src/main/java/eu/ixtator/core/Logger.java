package eu.ixtator.core;

import java.util.logging.Level;

/**
 * Sends a plugin's messages to the server console through the plugin's own logger, dropping those
 * below the set level.
 */
public class Logger {

	private final TaigaPlugin plugin;
	private Level level = Level.INFO;

	public Logger(TaigaPlugin plugin) {
		this.plugin = plugin;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public void debug(String message) {
		log(Level.DEBUG, java.util.logging.Level.INFO, "[DEBUG] " + message, null);
	}

	public void info(String message) {
		log(Level.INFO, java.util.logging.Level.INFO, message, null);
	}

	public void notice(String message) {
		log(Level.NOTICE, java.util.logging.Level.INFO, "[NOTICE] " + message, null);
	}

	public void warn(String message) {
		log(Level.WARN, java.util.logging.Level.WARNING, message, null);
	}

	public void error(String message) {
		log(Level.ERROR, java.util.logging.Level.SEVERE, message, null);
	}

	public void error(String message, Throwable thrown) {
		log(Level.ERROR, java.util.logging.Level.SEVERE, message, thrown);
	}

	private void log(Level messageLevel, java.util.logging.Level consoleLevel, String message, Throwable thrown) {
		// The levels rise in declaration order, so a lower ordinal is less important.
		if (messageLevel.ordinal() < level.ordinal())
			return;
		plugin.getLogger().log(consoleLevel, message, thrown);
	}

	public enum Level {
		DEBUG, INFO, NOTICE, WARN, ERROR
	}
}
