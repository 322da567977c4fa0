/*
 * Starts a server on the 1_12_R1 server classes and waits for startup. It then stops the server
 * and, once the core plug-in reports being disabled, checks that none of the five permission nodes
 * it registered remain with the plugin manager.
 */
package eu.ixtator.core;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class DisableTest {

	@Test
	void disableRemovesEveryNodeItRegistered() throws Exception {
		TestServer server = new TestServer().start("1_12_R1");
		server.await(0, "Done");
		server.stop();
		server.await(0, "TaigaCore v1.0 has been disabled.");
		for (String node : new String[] { "taigacore.*", "taigacore.language", "taigacore.taigaplugin.*", "taigacore.taigaplugin.help", "taigacore.taigaplugin.disable" })
			assertNull(Bukkit.getServer().getPluginManager().getPermission(node), node);
	}
}
