/*
 * On enable, copies the bundled config and language files, sets the log level from config.yml's
 * logging key, loads the languages and registers a PlayerManager of DemoPlayer with en_us as its
 * default. It then binds one DemoCommand as both the executor and the tab completer of /demo. Each
 * /demo call runs permission, argument-count, action and online-target checks in turn and stops at
 * the first that fails. Only then does it send either the raw text or the localized greeting.
 */
package eu.ixtator.dependent;

import eu.ixtator.core.TaigaCommand;
import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.player.Language;
import eu.ixtator.core.player.LanguagePlayer;
import eu.ixtator.core.player.PlayerManager;
import eu.ixtator.core.utils.Completes;

import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * A plug-in that depends on TaigaCore, the way PowerPerms and the others use it.
 */
public class DependentPlugin extends TaigaPlugin {

	public PlayerManager<DemoPlayer> players;

	@Override
	public void onEnable() {
		super.onEnable();
		saveResource("config.yml", false);
		saveResource("lang/config.yml", false);
		saveResource("lang/en_us.yml", false);
		saveResource("lang/de_de.yml", false);
		logger.setLevel(eu.ixtator.core.Logger.Level.valueOf(getConfig("config.yml").getString("logging")));
		Map<String, Language> languages = Language.loadLanguages(this);
		// The DemoPlayer passed last has no Player and uses the en_us Language; if languages has
		// no en_us entry, that Language is null.
		players = PlayerManager.register(DemoPlayer.class, this, "en_us", languages, new DemoPlayer(null, languages.get("en_us")));
		DemoCommand demo = new DemoCommand();
		getCommand("demo").setExecutor(demo);
		getCommand("demo").setTabCompleter(demo);
	}

	public static class DemoPlayer extends LanguagePlayer {

		public DemoPlayer(Player player, Language language) {
			super(player, language);
		}
	}

	/**
	 * /demo say <player> <text...> or /demo greet <player>
	 */
	private final class DemoCommand extends TaigaCommand implements TabCompleter {

		private DemoCommand() {
			super("demo");
		}

		@Override
		public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
			// The checks below send their messages through msg. It is the sender's own entry when
			// the sender is a Player, and the manager's console entry otherwise.
			LanguagePlayer msg = sender instanceof Player ? players.getPlayer((Player) sender) : players.console;
			if (!perm(sender, "use", msg, "no-permission"))
				return true;
			// Both the action and the player are required, so a single argument shows the usage. A
			// "say" with no further text still passes.
			if (args.length < 2) {
				usage(sender, label + " <say|greet> <player> [text]");
				return true;
			}
			if (!arg(msg, args[0], new String[] { "say", "greet" }, "unknown-action"))
				return true;
			Player target = getPlayer(msg, args[1], "not-online");
			if (target == null)
				return true;
			if (arg(args[0], "say"))
				target.sendMessage(buildMessage(args, 2));
			else
				players.getPlayer(target).sendMessage("greeting", new eu.ixtator.core.utils.Placeholders().add("%name%", sender.getName()).get());
			// Returning true even after a failed check keeps Bukkit from printing the plugin.yml
			// usage text.
			return true;
		}

		@Override
		public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
			return new Completes(args).add("say").add("greet").list;
		}
	}
}
