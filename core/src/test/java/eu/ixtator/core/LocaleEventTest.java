/*
 * On the 1_16_R3 server classes, a settings change that carries a new locale switches the joined
 * player's language and confirms the change in that language.
 */
package eu.ixtator.core;

import org.junit.jupiter.api.Test;

/**
 * From 1.14 on the locale comes with PlayerLocaleChangeEvent.
 */
class LocaleEventTest {

	@Test
	void localeFromLocaleChangeEvent() throws Exception {
		TestServer server = new TestServer().start("1_16_R3");
		server.run("join Alice", "Alice joined the game");
		server.run("settings Alice lol_us", "[to Alice] U NOW SPEEK LOLCAT. KTHXBAI.");
		server.run("settings Alice en_gb", "[to Alice] Your language has been set to British English.");
		server.stop();
	}
}
