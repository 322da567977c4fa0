// Stand-in for the Bukkit API's CommandSender (see STANDIN in the README).
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	boolean hasPermission(String permission);

	String getName();
}
