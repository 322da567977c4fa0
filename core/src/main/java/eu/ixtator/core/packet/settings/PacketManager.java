package eu.ixtator.core.packet.settings;

import eu.ixtator.core.TaigaPlugin;

import org.bukkit.Bukkit;

public class PacketManager {
	
	/**
	 * Picks the listener for the running server and throws UnsupportedVersionException for any
	 * other version.
	 */
	public final PacketPlayInSettingsListener addPacketPlayInSettingsListener(LocaleListener localeListener) {
		// Keeps the package suffix, e.g. "org.bukkit.craftbukkit.v1_12_R1" becomes "1_12_R1".
		String cbVersion = Bukkit.getServer().getClass().getPackage().getName().replace("org.bukkit.craftbukkit.v", "");
		((TaigaPlugin) TaigaPlugin.getPlugin(TaigaPlugin.class)).logger.info("Using protocol version " + cbVersion);
		switch (cbVersion) {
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
				if (cbVersion.matches("1_(1[4-9]|[2-9]\\d+)_R\\d")) {
					PlayerLocaleChange listener = new PlayerLocaleChange(localeListener);
					Bukkit.getServer().getPluginManager().registerEvents(listener, TaigaPlugin.getPlugin(TaigaPlugin.class));
					return listener;
				}
				
				throw new UnsupportedVersionException(cbVersion);
		}
	}
}
