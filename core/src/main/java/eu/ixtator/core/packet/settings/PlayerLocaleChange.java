package eu.ixtator.core.packet.settings;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLocaleChangeEvent;

/**
 * Used from 1.14 on, where the server fires PlayerLocaleChangeEvent. PacketManager registers it as a
 * Bukkit listener.
 */
public class PlayerLocaleChange implements PacketPlayInSettingsListener, Listener {
	
	private final LocaleListener localeListener;
	
	PlayerLocaleChange(LocaleListener localeListener) {
		this.localeListener = localeListener;
	}
	
	@EventHandler
	public final void onPlayerLocaleChange(PlayerLocaleChangeEvent event) {
		this.localeListener.onLocaleChange(event.getPlayer(), event.getLocale());
	}
	
	/**
	 * The event covers every player, so nothing is hooked per player.
	 */
	@Override
	public void registerPlayer(Player player) {
	}
}
