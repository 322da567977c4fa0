// Stand-in for Minecraft 1_13_R2's PacketPlayInSettings (see STANDIN in the README): the client's locale.
package net.minecraft.server.v1_13_R2;

public class PacketPlayInSettings {

	private final String locale;

	public PacketPlayInSettings(String locale) {
		this.locale = locale;
	}

	public String b() {
		return locale;
	}
}
