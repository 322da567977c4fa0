/*
 * Runs one shared server with the core plug-in and checks its startup files, permission nodes,
 * player registration, /language and the plug-in management subcommands of /taigaplugin. Before
 * the server starts, the core config maps a managed plug-in name to a jar outside plugins/, so the
 * management commands act on a file these tests create and delete. Only the management tests carry
 * @Order, and they depend on each other in turn: list, load, enable and disable, unload, then
 * delete. Under OrderAnnotation, the tests without @Order run after those.
 */
package eu.ixtator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * TaigaCore in the server: enable, players, /language and /taigaplugin.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PluginTest {

	static TestServer server;
	static File powerPerms;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		// Written before start so the core reads this config on enable. The returned jar does not
		// exist yet.
		powerPerms = server.managePowerPerms();
		server.start("1_12_R1");
		server.await(0, "Done");
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static TaigaPlugin core() {
		return TaigaPlugin.getPlugin(TaigaPlugin.class);
	}

	@Test
	void enableWritesFilesAndRegistersCommandsAndNodes() throws Exception {
		server.await(0, "TaigaCore v1.0 has been enabled.");
		// The core writes its config and one file per language into its data folder.
		for (String file : new String[] { "config.yml", "lang/config.yml", "lang/en_us.yml", "lang/de_de.yml", "lang/nl_nl.yml", "lang/en_uk.yml", "lang/en_pt.yml", "lang/lol_us.yml" })
			assertTrue(new File(core().getDataFolder(), file).isFile(), file);
		PluginManager pm = Bukkit.getServer().getPluginManager();
		for (String node : new String[] { "taigacore.*", "taigacore.language", "taigacore.taigaplugin.*", "taigacore.taigaplugin.help", "taigacore.taigaplugin.unload" })
			assertNotNull(pm.getPermission(node), node);
		// Six languages, one for each language file listed above.
		assertEquals(6, core().getCorePlayerManager().languages.size());
		// The console gets the unknown-command reply for /taiga with no subcommand.
		assertTrue(server.run("taiga", "Unknown command. Use /taiga help").size() > 0);
	}

	@Test
	void joiningPlayerIsRegisteredInDefaultLanguageAndQuitLeaves() throws Exception {
		server.run("join Jo", "Jo joined the game");
		Player jo = Bukkit.getPlayer("Jo");
		// A newly joined player starts in the default language.
		assertEquals("en_us", core().getCorePlayerManager().getPlayer(jo).getLanguage().locale);
		server.run("quit Jo", "Jo left the game");
		assertNull(core().getCorePlayerManager().getPlayer(jo));
	}

	@Test
	void languageCommand() throws Exception {
		server.run("join Ann", "Ann joined the game");
		// The console is refused because it is not a player.
		assertTrue(server.run("language de_de", "You are not a player.").size() > 0);
		server.run("as Ann /language", "Usage: /language <language>");
		server.run("as Ann /language de_de", "[to Ann] Deine Sprache ist jetzt Deutsch.");
		// A malformed locale is refused in Ann's current language, German.
		server.run("as Ann /language xx", "[to Ann] Das ist keine gültige Sprache");
		server.run("as Ann /language en_gb", "[to Ann] Your language has been set to British English.");
		// well-formed but unknown: the default language
		server.run("as Ann /language fr_fr", "[to Ann] Your language has been set to English.");
		// The fallback to the default language above leaves Ann on en_us.
		assertEquals("en_us", core().getCorePlayerManager().getPlayer(Bukkit.getPlayer("Ann")).getLanguage().locale);
	}

	@Test
	void taigapluginErrors() throws Exception {
		server.run("join Ben", "Ben joined the game");
		server.run("as Ben /taigaplugin", "[to Ben] Unknown command. Use /taiga help");
		server.run("as Ben /taiga nope", "[to Ben] Unknown command. Use /taiga help");
		// Listing plug-ins needs a permission Ben lacks until the wildcard below.
		server.run("as Ben /taiga plugins", "[to Ben] You don't have permission to do that.");
		server.run("perm Ben taigacore.*");
		server.run("as Ben /taiga load", "[to Ben] Usage: /taiga load <plugin> ...");
		server.run("as Ben /taiga load Nothing", "[to Ben] That plugin does not exist.");
		// /language still works after the wildcard, and its reply comes in Dutch.
		server.run("as Ben /language nl_nl", "[to Ben] Je taal is nu Nederlands.");
	}

	@Test
	void help() throws Exception {
		// Help run from the console lists /language and the /taigaplugin subcommands.
		List<String> lines = server.run("taigaplugin help", "/language <language> - Sets your preferred language");
		assertTrue(lines.contains("/taigaplugin unload <plugin> - Unloads a plugin"), lines.toString());
		assertTrue(lines.contains("/taigaplugin plugins - Shows a list of plugins"), lines.toString());
	}

	@Test
	void tabCompletesPermittedFlagsThenPluginNames() throws Exception {
		server.run("join Cy", "Cy joined the game");
		server.run("perm Cy taigacore.taigaplugin.unload");
		server.run("perm Cy taigacore.taigaplugin.help");
		// Cy holds only the unload and help nodes, so only those flags are completed.
		assertTrue(server.run("tab Cy taigaplugin u", "[tab Cy] unload").size() > 0);
		server.run("tab Cy taigaplugin ", "[tab Cy] help, unload");
		// After a flag, plug-in names matching the prefix "power" are offered.
		server.run("tab console taiga unload power", "[tab CONSOLE] PowerPerms, PowerPerms-Wildcards");
		// The plugins flag takes no argument, so nothing is offered.
		server.run("tab console taiga plugins ", "[tab CONSOLE] ");
	}

	@Test
	@Order(1)
	void pluginsListsEachManagedPlugin() throws Exception {
		// A name in plugin-files with no loaded plug-in is listed as "Not loaded".
		server.run("taiga plugins", "PVListener - Not loaded");
	}

	@Test
	@Order(2)
	void load() throws Exception {
		// Creates the jar at the managed path only now, so the listing above saw no plug-in.
		TestServer.simplePlugin(powerPerms, "PowerPerms", "1.0");
		server.run("taiga load PowerPerms", "The plugin has been loaded.");
		// A plug-in loaded by the command starts out disabled.
		server.run("taiga plugins", "PowerPerms v1.0 - Disabled");
	}

	@Test
	@Order(3)
	void enableAndDisable() throws Exception {
		// A name that is not loaded cannot be enabled.
		server.run("taiga enable PVListener", "The plugin is not loaded.");
		server.run("taiga disable PowerPerms", "The plugin is already disabled.");
		server.run("taiga enable PowerPerms", "The plugin has been enabled.");
		server.run("taiga plugins", "PowerPerms v1.0 - Enabled");
		server.run("taiga enable PowerPerms", "The plugin is already enabled.");
		server.run("taiga disable PowerPerms", "The plugin has been disabled.");
		server.run("taiga enable PowerPerms", "The plugin has been enabled.");
	}

	@Test
	@Order(4)
	void unload() throws Exception {
		server.run("taiga unload PVListener", "The plugin is not loaded.");
		// Unload and delete both need the plug-in disabled first, and delete also needs it
		// unloaded.
		server.run("taiga unload PowerPerms", "Disable the plugin first.");
		server.run("taiga delete PowerPerms", "Disable the plugin first.");
		server.run("taiga disable PowerPerms", "The plugin has been disabled.");
		server.run("taiga delete PowerPerms", "Unload the plugin first.");
		server.run("taiga unload PowerPerms", "The plugin has been unloaded.");
		server.run("taiga plugins", "PowerPerms - Not loaded");
		// Loads and unloads again so the delete test starts from an unloaded plug-in whose jar
		// still exists.
		server.run("taiga load PowerPerms", "The plugin has been loaded.");
		server.run("taiga unload PowerPerms", "The plugin has been unloaded.");
	}

	@Test
	@Order(5)
	void delete() throws Exception {
		server.run("taiga delete PowerPerms", "The plugin has been deleted.");
		// Deleting removes the jar itself.
		assertTrue(!powerPerms.exists());
		server.run("taiga delete PowerPerms", "The plugin couldn't be deleted.");
		// With the jar gone, both a second delete and a load fail.
		server.run("taiga load PowerPerms", "The plugin couldn't be loaded.");
	}
}
