// Stand-in for Minecraft 1_10_R1's PacketPlayInSettings (see STANDIN in the README): the client's locale.
package net.minecraft.server.v1_10_R1;

public class PacketPlayInSettings {

	private final String locale;

	public PacketPlayInSettings(String locale) {
		this.locale = locale;
	}

	public String a() {
		return locale;
	}
}
