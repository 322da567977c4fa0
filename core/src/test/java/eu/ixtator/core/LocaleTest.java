package eu.ixtator.core;

import org.junit.jupiter.api.Test;

/**
 * A locale the client sends switches the player's language, read from the connection up to 1.13.
 */
class LocaleTest {

	@Test
	void localeFromSettingsPacket() throws Exception {
		TestServer server = new TestServer().start("1_8_R1");
		server.run("join Alice", "Registering player Alice");
		server.run("settings Alice de_de", "[to Alice] Deine Sprache ist jetzt Deutsch.");
		server.run("settings Alice nl_nl", "[to Alice] Je taal is nu Nederlands.");
		server.run("settings Alice xx_yy", "[to Alice] Your language has been set to English.");
		server.stop();
	}
}
