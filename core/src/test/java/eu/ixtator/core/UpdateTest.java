/*
 * Starts a local HTTPS file host that serves a folder laid out by host name and path, so the
 * core's update code reads a versions list, plug-in jars and an API version file from disk. On
 * startup the core downloads the API jar named by version.txt and enables it. The ordered tests
 * then check for and install versions of the managed plug-in and depend on each other. The
 * unordered version-comparison test needs no server.
 */
package eu.ixtator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixtator.core.update.UpdateChecker;
import eu.ixtator.core.utils.Downloads;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpsServer;

import standin.FileHost;

/**
 * TaigaCore_API download, update check and install, against the Spiget and file host stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateTest {

	static TestServer server;
	static HttpsServer host;
	static File powerPerms;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		File files = new File(server.folder, "files");
		// The file name carries the query string, matching the exact request path the update code
		// asks for.
		File versions = new File(files, "api.spiget.org/v2/resources/22812/versions?size=2147483647");
		versions.getParentFile().mkdirs();
		// Three versions, each with an id: 0.9 has id 3, 1.0 has id 1 and 1.1 has id 2.
		Files.write(versions.toPath(), "[{\"id\":3,\"name\":\"0.9\"},{\"id\":1,\"name\":\"1.0\"},{\"id\":2,\"name\":\"1.1\"}]".getBytes());
		// The jar served for id 2 holds version 1.1, and no file exists for id 3.
		TestServer.simplePlugin(new File(files, "spigotmc.org/resources/22812/download?version=2"), "PowerPerms", "1.1");
		File api = new File(files, "files.example/taigalib/master/version.txt");
		api.getParentFile().mkdirs();
		Files.write(api.toPath(), "1.0\n".getBytes());
		// The API jar sits next to version.txt under the name built from the version it holds.
		TestServer.simplePlugin(new File(api.getParentFile(), "TaigaCore_API_1.0.jar"), "TaigaCore_API", "1.0");
		host = FileHost.start(files, server.folder);

		// Puts a 1.0 jar at the managed path before start, so the core finds it.
		powerPerms = TestServer.simplePlugin(server.managePowerPerms(), "PowerPerms", "1.0");
		server.start("1_12_R1");
	}

	@AfterAll
	static void stop() {
		server.stop();
		host.stop(0);
	}

	@Test
	@Order(1)
	void apiIsDownloadedAndEnabled() throws Exception {
		// Waits from the start of the output, because the download and enable happen during server
		// startup.
		server.await(0, "[DOWNLOAD] Download completed");
		server.await(0, "Enabling TaigaCore_API v1.0");
		assertTrue(Bukkit.getServer().getPluginManager().isPluginEnabled("TaigaCore_API"));
	}

	@Test
	@Order(2)
	void checkReportsTheCheckedPluginsNewerVersion() throws Exception {
		server.run("taiga load PowerPerms", "The plugin has been loaded.");
		server.run("taiga check PowerPerms", "A new version of PowerPerms is available");
		server.await(0, "Newest version: PowerPerms v1.1");
		server.await(0, "To update, use /taiga install PowerPerms and restart your server.");
		// A managed name with no known resource reports a check error.
		server.run("taiga check PVListener", "An error occured while checking for updates");
	}

	@Test
	@Order(3)
	void installReplacesTheJar() throws Exception {
		server.run("taiga unload PowerPerms", "The plugin has been unloaded.");
		// A version missing from the list is refused before any download.
		server.run("taiga install PowerPerms 9.9", "Version 9.9 does not exist.");
		// the host has no file for 0.9: the old jar stays
		server.run("taiga install PowerPerms 0.9", "The download failed.");
		assertEquals("1.0", new PluginDescriptionFile(powerPerms).getVersion());
		server.run("taiga install PowerPerms 1.1", "The plugin has been downloaded in");
		// Installing 1.1 overwrote the jar at the managed path.
		assertEquals("1.1", new PluginDescriptionFile(powerPerms).getVersion());
		server.run("taiga load PowerPerms", "The plugin has been loaded.");
		// Once 1.1 is loaded, the check against the list finds nothing newer.
		server.run("taiga check PowerPerms", "No updates found.");
	}

	@Test
	@Order(4)
	void dependentPluginChecksOnce() throws Exception {
		server.run("join Dana", "Dana joined the game");
		server.run("perm Dana api.notice");
		JavaPlugin api = (JavaPlugin) Bukkit.getServer().getPluginManager().getPlugin("TaigaCore_API");
		// Building the checker on the API plug-in starts a check, and Dana holds the notice node,
		// so she receives its result lines.
		new UpdateChecker("api.notice", null, api, null, Plugin.POWERPERMS, true);
		server.await(0, "[to Dana] [PowerPerms] Current version: PowerPerms v1.0");
	}

	@Test
	void compareVersions() {
		// compareVersions is true when the first version is newer, so "1.0.1" beats "1.0" and
		// "v2.0-beta" beats "1.9".
		assertTrue(Downloads.compareVersions("1.1", "1.0"));
		assertTrue(Downloads.compareVersions("1.0.1", "1.0"));
		assertTrue(Downloads.compareVersions("v2.0-beta", "1.9"));
		// A null second version counts as older.
		assertTrue(Downloads.compareVersions("1.0", null));
		// "1.0" against "1.0.0" is false, so equal versions are not newer. An empty first version
		// is also never newer.
		assertFalse(Downloads.compareVersions("1.0", "1.0.0"));
		assertFalse(Downloads.compareVersions("1.0", "1.0.1"));
		assertFalse(Downloads.compareVersions("", "1.0"));
	}
}
