/*
 * On each player join, registers the joining player with the core plugin's PlayerManager; LOWEST
 * priority makes this run before other handlers of the same event, so they can rely on the player
 * being registered.
 */
package eu.ixtator.core.events;

import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.player.PlayerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinQuit implements Listener {
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Player player = event.getPlayer();
		final PlayerManager<TaigaPlugin.TaigaPlayer> messager = TaigaPlugin
				.getPlugin(TaigaPlugin.class).getCorePlayerManager();
		messager.registerPlayer(player);
	}
}
