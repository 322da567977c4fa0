// Stand-in for the Bukkit API's SimpleCommandMap (see STANDIN in the README): every label and alias,
// plain and with the "<plugin>:" prefix, in knownCommands.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap {

	protected final Map<String, Command> knownCommands = new HashMap<>();

	public void register(String fallbackPrefix, Command command) {
		command.register(this);
		knownCommands.putIfAbsent(command.getName(), command);
		knownCommands.put(fallbackPrefix.toLowerCase() + ":" + command.getName(), command);
		for (String alias : command.aliases) {
			knownCommands.putIfAbsent(alias, command);
			knownCommands.put(fallbackPrefix.toLowerCase() + ":" + alias, command);
		}
	}

	public Command getCommand(String label) {
		return knownCommands.get(label.toLowerCase());
	}
}
