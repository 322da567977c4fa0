/*
 * Checks the Spiget API for a plugin's published versions off the main server thread, then reports
 * the result on the main thread. The constructor schedules run() either once or repeatedly. run()
 * fetches the version list, compares the name of its last entry with the running version, and
 * hands the outcome to UpdateNoticer or ErrorNoticer. Each of those schedules itself from its own
 * constructor.
 */
package eu.ixtator.core.update;

import eu.ixtator.core.Plugin;
import eu.ixtator.core.utils.Downloads;
import eu.ixtator.core.utils.StringUtils;

import java.net.URL;
import java.nio.charset.Charset;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Used to check for updates.
 */
public class UpdateChecker extends BukkitRunnable {

    /**
     * Owns every scheduled task here, and its descriptor supplies the fallback current version.
     */
    private final JavaPlugin javaPlugin;
    /**
     * Supplies the Spiget resource id used in the request URL and the display name used in
     * notices.
     */
    private final Plugin plugin;
    /**
     * May be null, in which case run() falls back to the version in the plugin descriptor.
     */
    private final String currentVersion;
    /**
     * A null permission makes every online player eligible for the notices.
     */
    private final String noticePermission;
    /**
     * When non-null, "No updates found." is also sent to this sender, and the update notice goes
     * only to the player with the same name.
     */
    private final CommandSender sender;
    /**
     * Holds the handle returned by scheduling in the constructor; cancel() relies on it being set.
     */
    private BukkitTask task;

    public UpdateChecker(final String noticePermission, final CommandSender sender, final JavaPlugin toCheck,
                         final String currentVersion, final Plugin plugin, final boolean once) {
        this.noticePermission = noticePermission;
        this.sender = sender;
        javaPlugin = toCheck;
        this.currentVersion = currentVersion;
        this.plugin = plugin;

        // Scheduling happens inside the constructor, so the check starts as soon as the object is
        // built. Delays are in ticks: at the nominal 20 ticks per second, 6000 is a 5-minute first
        // delay and 36000 a 30-minute period.
        task = once ? runTaskAsynchronously(toCheck)
                : runTaskTimerAsynchronously(toCheck, 6000L, 36000L);
    }

    /**
     * Cancels through the stored handle, which also stops a repeating check.
     */
    public void cancel() {
        task.cancel();
    }

    @Override
    public void run() {
        try {
            // A page size of Integer.MAX_VALUE asks for all versions in one response, so the last
            // element can be treated as the newest.
            JSONArray versions = (JSONArray) JSONValue.parseWithException(
                    StringUtils.toString(new URL("https://api.spiget.org/v2/resources/" + this.plugin.id
                            + "/versions?size=" + Integer.MAX_VALUE), Charset.defaultCharset()));

            // An empty array makes this get(-1), which throws an IndexOutOfBoundsException; the
            // catch below turns that into an error notice.
            JSONObject newestVersion = (JSONObject) versions.get(versions.size() - 1);
            String newest = newestVersion.get("name").toString();
            String current = currentVersion != null ? currentVersion : javaPlugin.getDescription().getVersion();

            // Test of server versie groter is als huidige versie
            if (Downloads.compareVersions(newest, current)) {
                // The noticer schedules itself on the main thread, so the return only skips the
                // no-update branch.
                new UpdateNoticer(noticePermission, sender, javaPlugin, plugin, newest, current);
                return;
            } else {
                if (sender != null) // Als niet automatisch wordt gecheckt, ook melden geen updates gevonden
                    sender.sendMessage(ChatColor.RED + "No updates found.");
                // The log line is written from a one-shot main-thread task rather than directly
                // from this async thread.
                new BukkitRunnable() {
                    @Override
                    public final void run() {
                        javaPlugin.getLogger().info("No updates found.");
                    }
                }.runTask(javaPlugin);
            }

        } catch (Exception e) {
            // Every failure ends here: network, JSON parsing, a bad cast, or a missing "name" key.
            new ErrorNoticer(noticePermission, javaPlugin, e);
        }
    }

    private static final class UpdateNoticer extends BukkitRunnable {

        private final JavaPlugin javaPlugin;
        private final Plugin plugin;
        private final String noticePermission;
        private final String newestVersion;
        private final String currentVersion;
        private final CommandSender sender;

        UpdateNoticer(final String noticePermission, final CommandSender sender, final JavaPlugin javaPlugin,
                      final Plugin plugin, final String newestVersion, final String currentVersion) {
            this.noticePermission = noticePermission;
            this.sender = sender;
            this.javaPlugin = javaPlugin;
            this.plugin = plugin;
            this.newestVersion = newestVersion;
            this.currentVersion = currentVersion;
            // Scheduling comes last, after every field is assigned, so run() sees complete state.
            runTask(javaPlugin);
        }

        public void run() {
            String name = plugin.name;

            javaPlugin.getLogger().info("A new version of " + name + " is available: ");
            javaPlugin.getLogger().info("Newest version: " + name + " v" + newestVersion);
            javaPlugin.getLogger().info("Current version: " + currentVersion);
            javaPlugin.getLogger().info("Before updating, make sure to read the changelog(s) at: ");
            javaPlugin.getLogger().info("https://www.spigotmc.org/resources/" + plugin.id + "/updates");
            javaPlugin.getLogger().info("To update, use /taiga install " + name + " and restart your server.");

            for (Player player : Bukkit.getOnlinePlayers()) {
                if (noticePermission != null && !player.hasPermission(noticePermission)) continue;
                // When a sender is set, only the player whose name equals the sender's name passes
                // this filter.
                if (sender != null && !sender.getName().equals(player.getName())) continue;
                String prefix = StringUtils.colors("&7[&a" + name + "&7] &a");

                player.sendMessage(prefix + "A new version of " + name + " is available:");
                player.sendMessage(prefix + "Newest version: " + name + " v" + newestVersion);
                player.sendMessage(prefix + "Current version: " + name + " v" + currentVersion);
                player.sendMessage(prefix + "Before updating, make sure to read the changelog(s) at:");
                player.sendMessage(prefix + "https://www.spigotmc.org/resources/" + plugin.id + "/updates");
                player.sendMessage(prefix + "To update, use " + ChatColor.GOLD + "/taiga install " +
                        name + ChatColor.GREEN + ".");
            }

        }
    }

    private static final class ErrorNoticer extends BukkitRunnable {

        private final JavaPlugin plugin;
        private final String noticePermission;
        private final Exception exception;

        ErrorNoticer(final String noticePermission, final JavaPlugin plugin, final Exception exception) {
            this.noticePermission = noticePermission;
            this.plugin = plugin;
            this.exception = exception;
            runTask(plugin);
        }

        public void run() {
            plugin.getLogger().log(Level.SEVERE, "An error occured while checking for updates:", exception);

            for (Player player : Bukkit.getOnlinePlayers()) {
                // Unlike UpdateNoticer, this has no sender filter: every permitted player is
                // warned.
                if (noticePermission == null || player.hasPermission(noticePermission)) {
                    player.sendMessage(ChatColor.RED + "An error occured while checking for updates for plugin "
                            + plugin.getDescription().getName() + ". Check the console for a full error.");
                }
            }
        }
    }
}
