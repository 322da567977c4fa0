/*
 * Callback that receives a player and the locale string their client reported.
 */
package eu.ixtator.core.packet.settings;

import org.bukkit.entity.Player;

public interface LocaleListener {
	
	public void onLocaleChange(Player player, String locale);
	
}
