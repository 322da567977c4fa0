/*
 * Downloads a named version of a Plugin from Spiget and writes it over that plugin's configured
 * jar, then reports the outcome to a subclass. The public download runs the work as an async task
 * of the caller. The private download looks up the version id, fetches the file into memory and
 * replaces the jar. Each outcome stores a DownloadResult in result before runTask calls the
 * subclass's run() on the main thread.
 */
package eu.ixtator.core.update;

import eu.ixtator.core.Plugin;
import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.utils.Downloads;
import eu.ixtator.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.inventivetalent.spiget.downloader.SpigetDownloader;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Used to download, and install, plugin updates.
 */

public abstract class Downloader implements Runnable {

    /**
     * The outcome of the download, set before {@link #run()} gets called on the main thread.
     */
    protected DownloadResult result;

    private final TaigaPlugin taigaPlugin = TaigaPlugin.getPlugin(TaigaPlugin.class);

    private final void download(final Plugin plugin, final String downloadVersion) {
        String downloadUrl;

        try {
            // Asks for Integer.MAX_VALUE entries so the whole version list comes in one page, then
            // matches names exactly.
            JSONArray versions = (JSONArray) JSONValue.parseWithException(
                    StringUtils.toString(new URL("https://api.spiget.org/v2/resources/" + plugin.id
                            + "/versions?size=" + Integer.MAX_VALUE), Charset.defaultCharset()));

            long versionId = 0;
            for (int i = 0; i < versions.size(); i++) {
                JSONObject version = (JSONObject) versions.get(i);
                String name = version.get("name").toString();
                long id = (Long) version.get("id");

                if (name.equals(downloadVersion)) {
                    versionId = id;
                    break;
                }
            }

            // No exact name match leaves the id at 0, reported as INVALID_VERSION without touching
            // the plugin file.
            if (versionId == 0) {
                result = DownloadResult.INVALID_VERSION;
                runTask();
                return;
            }

            downloadUrl = "https://spigotmc.org/resources/" + plugin.id + "/download?version=" + versionId;

            InputStream stream = new SpigetDownloader().download(downloadUrl).getInputStream();

            // Downloaded before the old file is deleted, so a failed download leaves that in place.
            ByteArrayOutputStream download = new ByteArrayOutputStream();
            Downloads.copyStream(stream, download);

            // plugin.file is the path resolved from the plugin-files entry in config.yml when the
            // Plugin enum loaded.
            File targetFile = new File(plugin.file);
            try {
                Files.deleteIfExists(targetFile.toPath());
            } catch (IOException | SecurityException e) {
                // A failed delete leaves the old jar in place, and nothing is written.
                result = DownloadResult.DELETE_FAILED;
                runTask();
                this.taigaPlugin.logger.error("Couldn't delete the old file", e);
                return;
            }

            try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                download.writeTo(outputStream);
            } catch (Exception e) {
                // Reported as FAILED; by this point the old jar has already been deleted.
                result = DownloadResult.FAILED;
                runTask();
                this.taigaPlugin.logger.error("Couldn't download plugin", e);
                return;
            }

        } catch (Exception e) {
            // Any other error, such as a network, JSON or cast failure during the lookup or
            // transfer, ends as FAILED.
            result = DownloadResult.FAILED;
            runTask();
            this.taigaPlugin.logger.error("Couldn't download plugin", e);
            return;
        }

        result = DownloadResult.SUCCESS;
        runTask();
    }

    /**
     * Each outcome path sets result before calling this, so the subclass's run() finds it set and
     * runs on the server thread under TaigaPlugin's scheduler.
     */
    private final void runTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                Downloader.this.run();
            }
        }.runTask(TaigaPlugin.getPlugin(TaigaPlugin.class));
    }

    /**
     * Downloads a plugin to the plugins folder, using a given version name.
     *
     * @param caller  The calling plugin.
     * @param plugin  The plugin to download.
     * @param version The version to download.
     */
    public final void download(final JavaPlugin caller, final Plugin plugin, final String version) {
        // Scheduled on the caller's behalf, so the async task belongs to caller even though the
        // result callback is scheduled under TaigaPlugin.
        new BukkitRunnable() {
            @Override
            public void run() {
                download(plugin, version);
            }
        }.runTaskAsynchronously(caller);
    }

    public enum DownloadResult {
        SUCCESS,
        DELETE_FAILED,
        FAILED,
        INVALID_VERSION;
    }
}
