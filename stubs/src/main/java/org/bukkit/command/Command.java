// Stand-in for the Bukkit API's Command (see STANDIN in the README): a name and its aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

	protected final String name;
	protected final List<String> aliases;
	private SimpleCommandMap commandMap;

	protected Command(String name, List<String> aliases) {
		this.name = name;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);

	public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);

	final void register(SimpleCommandMap commandMap) {
		this.commandMap = commandMap;
	}

	public boolean unregister(SimpleCommandMap commandMap) {
		if (this.commandMap != commandMap)
			return false;
		this.commandMap = null;
		return true;
	}
}
