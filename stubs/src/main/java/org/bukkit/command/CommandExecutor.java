// Stand-in for the Bukkit API's CommandExecutor (see STANDIN in the README).
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
