// Stand-in for the Bukkit API's InvalidDescriptionException (see STANDIN in the README).
package org.bukkit.plugin;

public class InvalidDescriptionException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidDescriptionException(String message, Throwable cause) {
		super(message, cause);
	}
}
