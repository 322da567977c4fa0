package eu.ixtator.core.packet.settings;

import eu.ixtator.core.TaigaPlugin;

import org.bukkit.Bukkit;

/**
 *
 * Allows for the version-specific listening of client-side settings packets.
 *
 */
public class PacketManager {
	
	/**
	 * Create the settings packet listener matching the server's protocol version. Picks the listener
	 * for the running server and throws UnsupportedVersionException for any other version.
	 *
	 * @param localeListener
	 *            Override to execute logic upon client-side settings changed.
	 * @return Version-specific implementation.
	 * @throws UnsupportedVersionException
	 *             if the server's protocol version has no listener.
	 */
	public final PacketPlayInSettingsListener addPacketPlayInSettingsListener(LocaleListener localeListener) {
		// The server's implementation class sits in a versioned package such as
		// "org.bukkit.craftbukkit.v1_12_R1", which becomes "1_12_R1". If the package lacks that
		// prefix, the full name is kept and no case below matches.
		String protocolVersionString = Bukkit.getServer().getClass().getPackage().getName().replace("org.bukkit.craftbukkit.v", "");
		TaigaPlugin.getPlugin(TaigaPlugin.class).logger.info("Using protocol version " + protocolVersionString);
		
		// Matching is exact up to 1.13. A new server version there needs its own case and listener class.
		switch (protocolVersionString) {
			case "1_8_R1":
				return new Listener_v1_8_R1(localeListener);
			case "1_8_R2":
				return new Listener_v1_8_R2(localeListener);
			case "1_8_R3":
				return new Listener_v1_8_R3(localeListener);
			case "1_9_R1":
				return new Listener_v1_9_R1(localeListener);
			case "1_9_R2":
				return new Listener_v1_9_R2(localeListener);
			case "1_10_R1":
				return new Listener_v1_10_R1(localeListener);
			case "1_11_R1":
				return new Listener_v1_11_R1(localeListener);
			case "1_12_R1":
				return new Listener_v1_12_R1(localeListener);
			case "1_13_R1":
				return new Listener_v1_13_R1(localeListener);
			case "1_13_R2":
				return new Listener_v1_13_R2(localeListener);
			default:
				//use PlayerLocaleChangeEvent on newer versions
				if (protocolVersionString.matches("1_(1[4-9]|[2-9]\\d+)_R\\d")) {
					PlayerLocaleChange listener = new PlayerLocaleChange(localeListener);
					Bukkit.getServer().getPluginManager().registerEvents(listener, TaigaPlugin.getPlugin(TaigaPlugin.class));
					return listener;
				}
				
				// Unrecognised versions throw rather than return null, so callers never get a missing
				// listener.
				throw new UnsupportedVersionException(protocolVersionString);
		}
	}
}
