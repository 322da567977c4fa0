package eu.ixtator.core.commands;

import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.player.LanguagePlayer;
import eu.ixtator.core.player.PlayerManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Base for the per-plugin /language commands. Subclasses only supply the validator that decides
 * which player managers get the new language.
 */
public abstract class LanguageCmd implements CommandExecutor {
    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Language is stored per player, so the console and other senders are refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You are not a player.");
            return true;
        }

        Player player = (Player) sender;

        if (args.length != 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /" + label + " <language>");
            return true;
        }

        //noinspection ConstantConditions
        TaigaPlugin.TaigaPlayer taigaPlayer = TaigaPlugin.getPlugin(TaigaPlugin.class).getCorePlayerManager().getPlayer(player);

        // Lowercased so "EN_US" and "en_us" both pass the pattern and match the language map keys.
        String locale = args[0].toLowerCase();

        // check if locale is in general a valid locale
        if (!locale.matches("[a-z]{2,3}_[a-z]{2,2}")) {
            // The pattern checks shape only: two or three letters, an underscore, then exactly two
            // letters, e.g. "en_us". A well-formed locale that a manager doesn't know falls back
            // to that manager's default.
            taigaPlayer.sendMessage("invalid-locale", null);
            return true;
        }

        // set language of every loaded manager connected with the corresponding validator
        for (PlayerManager<? extends LanguagePlayer> messager : PlayerManager.getManagers(getValidator())) {
            // Managers with no entry for this player are skipped.
            if (messager.getPlayer(player) == null) {
                continue;
            }

            // check if language is known, otherwise set default language
            String language = messager.languages.containsKey(locale) ? locale : messager.defaultLanguage;

            // set new language to the player
            messager.getPlayer(player).setLanguage(messager.languages.get(language));
        }

        // Always returns true, so Bukkit never prints its own usage text; usage is sent above
        // instead.
        return true;
    }

    /**
     * A method to return a {@link TaigaPlugin.TaigaValidator} which validates the corresponding plugin.
     *
     * @return A {@link TaigaPlugin.TaigaValidator}.
     */
    @SuppressWarnings("NullableProblems")
    protected abstract TaigaPlugin.TaigaValidator getValidator();
}
