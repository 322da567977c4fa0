// Stand-in for the Bukkit API's PluginCommand (see STANDIN in the README): a plugin.yml command.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin owningPlugin;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, List<String> aliases, Plugin owner) {
		super(name, aliases);
		this.owningPlugin = owner;
	}

	public Plugin getPlugin() {
		return owningPlugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		// Here this sends a message and returns false. Bukkit throws CommandException for a
		// disabled plugin and uses the plugin itself when no executor is set.
		if (!owningPlugin.isEnabled() || executor == null) {
			sender.sendMessage("Cannot execute command '" + label + "' in plugin " + owningPlugin.getDescription().getFullName() + " - plugin is disabled.");
			return false;
		}
		return executor.onCommand(sender, this, label, args);
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		if (completer == null || !owningPlugin.isEnabled())
			return new ArrayList<>();
		return completer.onTabComplete(sender, this, alias, args);
	}
}
