package eu.ixtator.core;

import eu.ixtator.core.player.LanguagePlayer;
import eu.ixtator.core.utils.StringUtils;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * An object that can be instantiated to build a command for TaigaCore
 */
public abstract class TaigaCommand implements CommandExecutor {
	
	/**
	 * The base permission of this command (main permission)
	 */
	protected final String permission;

	/**
	 * Constructs a command with a base permission
	 * @param permission the permission exactly like the one in the plugin.yml
	 */
	public TaigaCommand(String permission) {
		// Used as the prefix of every sub-permission checked by perm.
		this.permission = permission;
	}
	
	/**
	 * Checks permission in a {@link CommandSender}
	 * <p>Example (nameless method): {@code perm(sender, "permission", "You need permission permission")}</p>
	 * @param sender the executor to check permission in as {@link CommandSender}
	 * @param permission the permission to check, without the base permission.
	 * 		For example, if your base permission is {@code example} and
	 * 		you want to check the permission {@code example.test}, the {@code permission}
	 * 		parameter for this method should be {@code test}
	 * @param message the message to send to the player if he does not have permission
	 * @return true if the executor has permission, false if not
	 */
	protected final boolean perm(CommandSender sender, String permission, String message) {
		// The full node is the base and the sub-permission joined by a dot; base "example" with
		// "test" checks "example.test".
		if(sender.hasPermission(this.permission + "." + permission))
			return true;
		else {
			// A null message makes the check silent, which the language-message overloads rely on.
			if(message != null)
				sender.sendMessage(StringUtils.colors(message));
			return false;
		}
	}
	
	/**
	 * Checks permission in a {@link CommandSender} and sends a language message if it is missing
	 * <p>Example (nameless method): {@code perm(sender, "permission", message, "message.not.have.permission")}</p>
	 * @param sender the executor to check permission in as {@link CommandSender}
	 * @param permission the permission to check, without the base permission.
	 * 		For example, if your base permission is {@code example} and
	 * 		you want to check the permission {@code example.test}, the {@code permission}
	 * 		parameter for this method should be {@code test}
	 * @param msg the {@link LanguagePlayer} to send the message to
	 * @param messageName the name of the message to send
	 * @return true if the executor has permission, false if not
	 */
	protected final boolean perm(CommandSender sender, String permission, LanguagePlayer msg, String messageName) {
		return perm(sender, permission, msg, messageName, null);
	}
	
	/**
	 * Checks permission in a {@link CommandSender} and sends a language message if it is missing
	 * <p>Example (nameless method): {@code perm(sender, "permission", message, "message.not.have.permission", placeholders)}</p>
	 * @param sender the executor to check permission in as {@link CommandSender}
	 * @param permission the permission to check, without the base permission.
	 * 		For example, if your base permission is {@code example} and
	 * 		you want to check the permission {@code example.test}, the {@code permission}
	 * 		parameter for this method should be {@code test}
	 * @param msg the {@link LanguagePlayer} to send the message to
	 * @param messageName the name of the message to send
	 * @param placeholders the placeholders to replace in the message, may be null
	 * @return true if the executor has permission, false if not
	 */
	protected final boolean perm(CommandSender sender, String permission, LanguagePlayer msg, String messageName, Map<String, String> placeholders) {
		// Passes a null message so the plain-text reply is skipped and only the language message
		// is sent.
		if(perm(sender, permission, null))
			return true;
		else {
			// msg must not be null when the permission is missing.
			msg.sendMessage(messageName, placeholders);
			return false;
		}
	}
	
	/**
	 * Checks if an argument is equal to another argument
	 * <p>Example (nameless method): {@code arg(arg, "check")} - returns true if arg is "check"</p>
	 * <p>(result depends on {@code arg} variable)</p>
	 * @param arg the argument passed to {@code onCommand}
	 * @param check the other argument that's checked for
	 * @return true if arg equals check argument, false if not
	 */
	protected final boolean arg(String arg, String check) {
		// Comparison ignores case, so "Check" matches "check".
		if(arg.equalsIgnoreCase(check))
			return true;
		else
			return false;
	}
	
	/**
	 * Checks if {@code arg} is one of the listed arguments
	 * <p>Example (nameless method): {@code arg(sender, arg, new String[]{ "checkarg0", "checkarg1" }, "wrong.arg")}</p>
	 * @param sender the executor to send the message to
	 * @param arg the argument passed to {@code onCommand}
	 * @param checks an array of the arguments that {@code arg} will be checked for
	 * @param message the message to send if argument is wrong
	 * @return true if the argument is in the checks array, false if not
	 */
	protected final boolean arg(CommandSender sender, String arg, String[] checks, String message) {
		// Matching ignores case; an empty checks array always fails.
		for(String check : checks)
			if(check.equalsIgnoreCase(arg))
				return true;
		// The sender is only used here, so callers passing a null message may pass a null sender.
		if(message != null)
			sender.sendMessage(StringUtils.colors(message));
		return false;
	}
	
	/**
	 * Checks if {@code arg} is one of the listed arguments
	 * <p>Example (nameless method): {@code arg(msg, arg, new String[]{ "checkarg0", "checkarg1" }, "wrong.arg")}</p>
	 * @param msg the {@link LanguagePlayer} to send the language message to
	 * @param arg the argument passed to {@code onCommand}
	 * @param checks an array of the arguments that {@code arg} will be checked for
	 * @param messageName the name of the message to send
	 * @return true if the argument is in the checks array, false if not
	 */
	protected final boolean arg(LanguagePlayer msg, String arg, String[] checks, String messageName) {
		return arg(msg, arg, checks, messageName, null);
	}
	
	/**
	 * Checks if {@code arg} is one of the listed arguments
	 * <p>Example (nameless method): {@code arg(msg, arg, new String[]{ "checkarg0", "checkarg1" }, "wrong.arg", placeholders)}</p>
	 * @param msg the {@link LanguagePlayer} to send the language message to
	 * @param arg the argument passed to {@code onCommand}
	 * @param checks an array of the arguments that {@code arg} will be checked for
	 * @param messageName the name of the message to send
	 * @param placeholders the placeholders to replace in the message, may be null
	 * @return true if the argument is in the checks array, false if not
	 */
	protected final boolean arg(LanguagePlayer msg, String arg, String[] checks, String messageName, Map<String, String> placeholders) {
		// The sender stays null because the message below is null, so the helper never reads it.
		CommandSender sender = null;
		if(arg(sender, arg, checks, null))
			return true;
		else {
			// msg must not be null when the argument does not match.
			msg.sendMessage(messageName, placeholders);
			return false;
		}
	}
	
	/**
	 * Gets an online {@link Player} by name using Bukkit
	 * @param sender the sender to send the message to
	 * @param arg the name of the player
	 * @param message the message to send if the player is not online
	 * @return the player if the player is online, null if not
	 */
	protected final Player getPlayer(CommandSender sender, String arg, String message) {
		// The player is looked up twice; with a null message the sender is never used.
		if(Bukkit.getPlayer(arg) != null)
			return Bukkit.getPlayer(arg);
		else {
			if(message != null)
				sender.sendMessage(StringUtils.colors(message));
			return null;
		}
	}
	
	/**
	 * Gets an online {@link Player} by name using Bukkit
	 * @param msg the {@link LanguagePlayer} to send the message to
	 * @param arg the name of the player
	 * @param messageName the name of the message to send if the player is not online
	 * @return the player if the player is online, null if not
	 */
	protected final Player getPlayer(LanguagePlayer msg, String arg, String messageName) {
		return getPlayer(msg, arg, messageName, null);
	}
	
	/**
	 * Gets an online {@link Player} by name using Bukkit
	 * @param msg the {@link LanguagePlayer} to send the message to
	 * @param arg the name of the player
	 * @param messageName the name of the message to send if the player is not online
	 * @param placeholders the placeholders to replace in the message, may be null
	 * @return the player if the player is online, null if not
	 */
	protected final Player getPlayer(LanguagePlayer msg, String arg, String messageName, Map<String, String> placeholders) {
		// As above, the sender stays null because the message passed is null.
		CommandSender sender = null;
		if(getPlayer(sender, arg, null) != null)
			return getPlayer(sender, arg, null);
		else {
			// msg must not be null when no player is found.
			msg.sendMessage(messageName, placeholders);
			return null;
		}
	}
	
	/**
	 * The prefix of the usage message
	 */
	protected static final String USAGE_MESSAGE = ChatColor.RED + "Usage: /";
	
	/**
	 * Sends the usage message to the sender
	 * @param sender the sender to send the message to
	 * @param usage the message to paste after the <code>Usage: /</code> format as {@link String}
	 */
	protected final void usage(CommandSender sender, String usage) {
		// Usage "lang <name>" is shown in red as "Usage: /lang <name>".
		sender.sendMessage(USAGE_MESSAGE + usage);
	}
	
	/**
	 * Builds a message from the starting index
	 * @param args the args of {@code onCommand}
	 * @param startingIndex the starting index to build the message from
	 * @return the message from the starting index until the last index in the arguments
	 */
	protected final String buildMessage(String[] args, int startingIndex) {
		// startingIndex must be a valid index into args; for {"a","b","c"} and 1 the result is "b
		// c".
		StringBuilder message = new StringBuilder(args[startingIndex]);
		if(startingIndex == args.length)
			return message.toString();
		for(int i = startingIndex + 1; i < args.length; i++)
			message.append(" " + args[i]);
		return message.toString();
	}
	
}
