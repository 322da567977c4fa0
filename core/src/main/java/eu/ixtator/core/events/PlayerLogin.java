/*
 * Once a login has been allowed, hands the player to the packet settings listener, which attaches
 * a per-connection packet handler.
 */
package eu.ixtator.core.events;

import eu.ixtator.core.TaigaPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerLogin implements Listener {
	/**
	 * MONITOR runs after all other priorities, so getResult holds the final decision and refused
	 * logins are never registered.
	 */
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerLogin(PlayerLoginEvent event) {
		if (event.getResult() == PlayerLoginEvent.Result.ALLOWED) {
			// runTask defers the work to the main server thread on the next tick, after this login
			// event has returned.
			new BukkitRunnable() {
				@Override
				public final void run() {
					TaigaPlugin.getPlugin(TaigaPlugin.class).logger
							.info("Registering player "
									+ event.getPlayer().getName());
					TaigaPlugin.getPacketPlayInSettingsListener()
							.registerPlayer(event.getPlayer());
				}
			}.runTask(TaigaPlugin.getPlugin(TaigaPlugin.class));
		}
	}
}
