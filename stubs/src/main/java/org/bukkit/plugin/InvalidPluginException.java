// Stand-in for the Bukkit API's InvalidPluginException (see STANDIN in the README).
package org.bukkit.plugin;

public class InvalidPluginException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidPluginException(String message, Throwable cause) {
		super(message, cause);
	}
}
