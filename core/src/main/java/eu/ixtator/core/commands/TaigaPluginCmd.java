/*
 * Runs an admin command that lists, checks for updates, installs, deletes, loads, unloads, enables
 * and disables the plugins named by the Plugin enum, using the server's plugin manager. onCommand
 * picks a messenger (the player's TaigaPlayer, or the console entry for other senders), checks the
 * first argument against the flag array and then the per-flag permission, and dispatches to one
 * branch. Every branch except help and plugins first parses args[1] into a Plugin constant.
 * onTabComplete offers the same flags and plugin names. Unloading uses reflection on private
 * fields of the plugin manager, the command map and the plugin's class loader.
 */
package eu.ixtator.core.commands;

import eu.ixtator.core.Plugin;
import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.player.PlayerManager;
import eu.ixtator.core.update.Downloader;
import eu.ixtator.core.update.UpdateChecker;
import eu.ixtator.core.utils.Placeholders;
import eu.ixtator.core.utils.StringUtils;
import eu.ixtator.core.utils.Timer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.PluginManager;

public class TaigaPluginCmd implements CommandExecutor, TabCompleter {
    /**
     * Each flag is appended to this prefix to form its permission node, so the install flag needs
     * "taigacore.taigaplugin.install".
     */
    private final String permission = "taigacore.taigaplugin.";
    /**
     * onCommand's validation loop uses the last entry as its end marker, so each name here must be
     * unique.
     */
    private final String[] flags = {"help", "check", "delete", "disable", "enable", "install", "load", "plugins", "unload"};

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Stays empty when there are no arguments or more than two.
        List<String> completes = new ArrayList<>();

        // First argument: keeps flags that start with the typed prefix and that the sender may
        // use. For example, "d" gives delete and disable if both permissions are held.
        if (args.length == 1) {
            for (String complete : flags) {
                if (complete.startsWith(args[0].toLowerCase()) && perm(sender, complete)) {
                    completes.add(complete);
                }
            }
        }

        // Second argument: plugin names are offered after any flag except plugins, without a
        // permission check.
        if (args.length == 2) {
            for (String flag : flags) {
                // The plugins flag takes no plugin argument
                if (flag.equals("plugins")) {
                    continue;
                }

                if (args[0].equalsIgnoreCase(flag)) {
                    // Matching ignores case, but each suggestion keeps the enum's own casing of
                    // plugin.name.
                    for (Plugin plugin : Plugin.values()) {
                        if (plugin.name.toLowerCase().startsWith(args[1].toLowerCase())) {
                            completes.add(plugin.name);
                        }
                    }
                }
            }
        }

        return completes;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        //noinspection ConstantConditions
        PlayerManager<TaigaPlugin.TaigaPlayer> messager = TaigaPlugin.getPlugin(TaigaPlugin.class).getCorePlayerManager();

        // Non-player senders get the manager's console entry, so replies go through the same
        // localized message keys.
        TaigaPlugin.TaigaPlayer msg = sender instanceof Player ? messager.getPlayer((Player) sender) : messager.console;

        if (args.length == 0) {
            msg.sendMessage("taigaplugin-help", null);
            return true;
        }

        // Unknown flags show help: for "foo" no entry matches, and reaching the last entry
        // "unload" without a match sends help. For "unload" the break happens first, so the
        // last-entry check is skipped.
        String flag = args[0].toLowerCase();
        for (String possibleFlag : flags) {
            if (possibleFlag.equals(flag)) {
                break;
            }

            if (flags[flags.length - 1].equals(possibleFlag)) {
                msg.sendMessage("taigaplugin-help", null);
                return true;
            }
        }

        PluginManager pm = Bukkit.getServer().getPluginManager();

        // This runs after flag validation, so a misspelled flag shows help rather than a
        // permission error.
        if (!perm(sender, flag)) {
            msg.sendMessage("no-permission", null);
            return true;
        }

        if (flag.equals("help")) {
            HelpMessager help = new HelpMessager(sender, label);

            sender.sendMessage(StringUtils.colors("&6===== &aTaigaCore Help &6====="));
            help.send("help", "Shows a list of commands", false);
            help.send("plugins", "Shows a list of plugins", false);
            help.send("check", "Checks for plugin updates");
            help.send("install", "Downloads and installs a plugin");
            help.send("delete", "Deletes a plugin");
            help.send("load", "Loads a plugin");
            help.send("unload", "Unloads a plugin");
            help.send("enable", "Enables a plugin");
            help.send("disable", "Disables a plugin");
            sender.sendMessage(StringUtils.colors("&a/language <language> - Sets your preferred language"));
            sender.sendMessage(StringUtils.colors("&6=========================="));
            return true;
        }

        // Reports each enum plugin as not loaded, enabled or disabled. Loaded plugins are shown by
        // their full description name.
        if (flag.equals("plugins")) {
            for (Plugin plugin : Plugin.values()) {
                String name = plugin.name;

                if (pm.getPlugin(name) == null) {
                    sender.sendMessage(StringUtils.colors("&a" + name + "&7 - &cNot loaded"));
                } else {
                    String fullName = pm.getPlugin(name).getDescription().getFullName();
                    if (pm.isPluginEnabled(name)) {
                        sender.sendMessage(StringUtils.colors("&a" + fullName + "&7 - &aEnabled"));
                    } else {
                        sender.sendMessage(StringUtils.colors("&a" + fullName + "&7 - &cDisabled"));
                    }
                }
            }

            return true;
        }

        // All flags left at this point need a plugin argument.
        if (args.length == 1) {
            sender.sendMessage(ChatColor.RED + "Usage: /" + label + " " + args[0] + " <plugin> ...");
            return true;
        }

        Plugin plugin;

        try {
            // The name is upper-cased and hyphens become underscores, so "my-plugin" is looked up
            // as MY_PLUGIN. Names with no matching constant throw IllegalArgumentException and
            // report plugin-not-existing.
            plugin = Plugin.valueOf(args[1].toUpperCase().replace("-", "_"));
        } catch (IllegalArgumentException ex) {
            msg.sendMessage("plugin-not-existing", null);
            return true;
        }

        // Loading from plugin.file only registers the plugin with the manager. Enabling it is a
        // separate flag. Any exception is logged and reported as a load error.
        if (flag.equals("load")) {
            try {
                //noinspection ConstantConditions
                pm.loadPlugin(new File(plugin.file));
            } catch (Exception ex) {
                msg.sendMessage("plugin-load-error", null);
                //noinspection ConstantConditions
                TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't load plugin", ex);
                return true;
            }

            msg.sendMessage("plugin-load-successful", null);
            return true;
        }

        if (flag.equals("unload")) {
            // An enabled plugin must be disabled before it can be unloaded.
            if (pm.isPluginEnabled(plugin.name)) {
                msg.sendMessage("plugin-unload-enabled", null);
                return true;
            }

            String name = plugin.name;

            org.bukkit.plugin.Plugin jPlugin = pm.getPlugin(name);
            if (jPlugin == null) {
                // Reuses the enable branch's message key for a plugin that is not loaded.
                msg.sendMessage("plugin-enable-not-loaded", null);
                return true;
            }

            SimpleCommandMap commandMap = null;
            List<org.bukkit.plugin.Plugin> plugins = null;
            Map<String, org.bukkit.plugin.Plugin> names = null;
            Map<String, Command> commands = null;

            // The class loader is read before the plugin is removed from the manager's lookups.
            ClassLoader loader = pm.getPlugin(plugin.name).getClass().getClassLoader();

            // All four private fields are read before anything is changed. If any lookup or cast
            // fails, the unload stops with nothing removed.
            try {
                Class<?> pmClass = pm.getClass();

                Field commandMapField = pmClass.getDeclaredField("commandMap");
                Field pluginsField = pmClass.getDeclaredField("plugins");
                Field namesField = pmClass.getDeclaredField("lookupNames");
                Field commandsField = SimpleCommandMap.class.getDeclaredField("knownCommands");

                commandMapField.setAccessible(true);
                commandMap = (SimpleCommandMap) commandMapField.get(pm);
                commandMapField.setAccessible(false);

                pluginsField.setAccessible(true);
                plugins = (List<org.bukkit.plugin.Plugin>) pluginsField.get(pm);
                pluginsField.setAccessible(false);

                namesField.setAccessible(true);
                names = (Map<String, org.bukkit.plugin.Plugin>) namesField.get(pm);
                namesField.setAccessible(false);

                commandsField.setAccessible(true);
                commands = (Map<String, Command>) commandsField.get(commandMap);
                commandsField.setAccessible(false);
            } catch (Exception ex) {
                msg.sendMessage("plugin-unload-error", null);
                //noinspection ConstantConditions
                TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't unload plugin", ex);
                return true;
            }

            // Removing the plugin from both the list and the name lookup makes pm.getPlugin(name)
            // return null afterwards.
            if (plugins != null && plugins.contains(jPlugin)) {
                plugins.remove(jPlugin);
            }

            if (names != null && names.containsKey(name)) {
                names.remove(name);
            }

            // Drops every event listener this plugin registered.
            HandlerList.unregisterAll(jPlugin);

            if (commandMap != null) {
                // The loop walks a copy because it removes entries from commands while iterating,
                // which would otherwise fail on the live map.
                for (Map.Entry<String, Command> cmd : new HashMap<>(commands).entrySet()) {
                    if (!(cmd.getValue() instanceof PluginCommand)) {
                        continue;
                    }

                    // Each key is checked separately, so alias keys that point to the same command
                    // are removed too.
                    PluginCommand pluginCmd = (PluginCommand) cmd.getValue();

                    //noinspection deprecation
                    if (pluginCmd.getPlugin() == jPlugin) {
                        // Only commands owned by this exact plugin instance are unregistered from
                        // the map and removed from knownCommands.
                        pluginCmd.unregister(commandMap);
                        commands.remove(cmd.getKey());
                    }
                }
            }

            // Applies only to URLClassLoader instances. It clears the loader's plugin and
            // pluginInit fields and then closes it, so the loader stops pointing to the plugin and
            // releases its file.
            if (loader instanceof URLClassLoader) {
                try {
                    Class<?> loaderClass = loader.getClass();

                    Field pluginField = loaderClass.getDeclaredField("plugin");
                    Field pluginInitField = loaderClass.getDeclaredField("pluginInit");

                    pluginField.setAccessible(true);
                    pluginField.set(loader, null);
                    pluginField.setAccessible(false);

                    pluginInitField.setAccessible(true);
                    pluginInitField.set(loader, null);
                    pluginInitField.setAccessible(false);
                } catch (Exception ex) {
                    msg.sendMessage("plugin-unload-error", null);
                    //noinspection ConstantConditions
                    TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't unload plugin", ex);
                    return true;
                }

                try {
                    ((URLClassLoader) loader).close();
                } catch (Exception ex) {
                    msg.sendMessage("plugin-unload-error", null);
                    //noinspection ConstantConditions
                    TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't unload plugin", ex);
                    return true;
                }
            }

            // Asks the JVM for a collection so the unloaded classes can be freed. The call is only
            // a request.
            System.gc();

            msg.sendMessage("plugin-unload-successful", null);
            return true;
        }

        // Enabling requires the plugin to be loaded and currently disabled.
        if (flag.equals("enable")) {
            if (pm.getPlugin(plugin.name) == null) {
                msg.sendMessage("plugin-enable-not-loaded", null);
                return true;
            }

            if (pm.isPluginEnabled(plugin.name)) {
                msg.sendMessage("plugin-enable-already-enabled", null);
                return true;
            }

            pm.enablePlugin(pm.getPlugin(plugin.name));
            msg.sendMessage("plugin-enable-successful", null);
            return true;
        }

        if (flag.equals("disable")) {
            // isPluginEnabled is also false for a plugin that is not loaded, so that case also
            // reports already disabled.
            if (!pm.isPluginEnabled(plugin.name)) {
                msg.sendMessage("plugin-disable-already-disabled", null);
                return true;
            }

            pm.disablePlugin(pm.getPlugin(plugin.name));
            msg.sendMessage("plugin-disable-successful", null);
            return true;
        }

        // When the plugin is not loaded, the current version is sent as "Unknown". The
        // UpdateChecker constructor receives the sender and reports its own result.
        if (flag.equals("check")) {
            sender.sendMessage(ChatColor.GREEN + "Checking for updates...");
            sender.sendMessage(ChatColor.GREEN + "This may take a while.");

            String currentVersion;

            if (pm.getPlugin(plugin.name) != null) {
                currentVersion = pm.getPlugin(plugin.name).getDescription().getVersion();
            } else {
                currentVersion = "Unknown";
            }

            new UpdateChecker(null, sender, TaigaPlugin.getPlugin(TaigaPlugin.class), currentVersion, plugin, true);
            return true;
        }

        if (flag.equals("install")) {
            // The version comes from args[2]. With only two arguments, usage is shown instead.
            if (args.length == 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /" + label + " install " + plugin.name + " <version>");
                return true;
            }
            msg.sendMessage("download-performing", null);
            msg.sendMessage("download-cantakeawhile", null);

            //noinspection ConstantConditions
            final Timer timer = new Timer().start();
            // download is called on this anonymous subclass. run then switches on its result field
            // and sends the matching message keys.
            new Downloader() {
                @Override
                public final void run() {
                    switch (result) {
                        case INVALID_VERSION:
                            Map<String, String> versionPlaceholder = new HashMap<>();
                            // The requested version is put into the invalid-version message
                            // through the %version% placeholder.
                            versionPlaceholder.put("%version%", args[2]);

                            msg.sendMessage("download-invalid-version", versionPlaceholder);
                            break;
                        case DELETE_FAILED:
                            msg.sendMessage("download-delete-failed", null);
                            msg.sendMessage("download-delete-failed2", null);
                            break;
                        case FAILED:
                            msg.sendMessage("download-failed", null);
                            break;
                        case SUCCESS:
                            Placeholders placeholders = new Placeholders().add("%time%", timer.getTime());

                            // A player hears about success directly, and the console is always
                            // told. A console sender has no player here, so it gets the message
                            // once.
                            if (msg.player != null) {
                                msg.sendMessage("download-success", placeholders.get());
                            }
                            messager.console.sendMessage("download-success", placeholders.get());
                            break;
                        default:
                            break;
                    }
                }
            }.download(TaigaPlugin.getPlugin(TaigaPlugin.class), plugin, args[2]);

            return true;
        }

        // Only a plugin that is neither enabled nor loaded may have its file at plugin.file
        // deleted.
        if (flag.equals("delete")) {
            if (pm.isPluginEnabled(plugin.name)) {
                msg.sendMessage("plugin-unload-enabled", null);
                return true;
            }

            if (pm.getPlugin(plugin.name) != null) {
                msg.sendMessage("delete-loaded", null);
                return true;
            }

            try {
                // Files.delete throws when the file is missing or cannot be removed. Both cases
                // are logged and reported as delete-error.
                Files.delete(new File(plugin.file).toPath());
            } catch (IOException | SecurityException ex) {
                //noinspection ConstantConditions
                TaigaPlugin.getPlugin(TaigaPlugin.class).logger.error("Couldn't delete plugin", ex);
                msg.sendMessage("delete-error", null);
                return true;
            }

            msg.sendMessage("delete-success", null);
            return true;
        }

        return true;
    }

    /**
     * Builds the node from the prefix, so a flag that is not in the array still yields a node
     * name.
     */
    private final boolean perm(CommandSender sender, String flag) {
        return sender.hasPermission(permission + flag);
    }

    //
    // Messager class to send help to the command sender
    //

    private final static class HelpMessager {
        /**
         * Holds the sender and the label the command was typed with, so help lines repeat the
         * alias the sender used.
         */
        private final CommandSender sender;
        private final String label;

        private HelpMessager(CommandSender sender, String label) {
            this.sender = sender;
            this.label = label;
        }

        /**
         * Defaults to lines whose flag needs a plugin argument.
         */
        private final void send(String flag, String help) {
            send(flag, help, true);
        }

        /**
         * With label "tp", flag "load" and requirePlugin true, this sends "/tp load <plugin> -
         * Loads a plugin" in green. With requirePlugin false the "<plugin>" part is left out.
         */
        private final void send(String flag, String help, boolean requirePlugin) {
            //noinspection ConstantConditions
            sender.sendMessage(StringUtils.colors("&a/" + label + " " + flag + (requirePlugin ? " <plugin> - " : " - ") + help));
        }
    }
}
