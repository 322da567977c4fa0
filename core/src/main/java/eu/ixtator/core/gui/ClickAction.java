/*
 * Base for GUI click handlers: subclasses implement onClick, and the helpers close or swap the
 * player's open inventory on the next server tick through the plugin's scheduler.
 */
package eu.ixtator.core.gui;

import eu.ixtator.core.TaigaPlugin;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class ClickAction {

	public abstract void onClick(Player player);

	public void closeInv(final Player player) {
		new BukkitRunnable() {
			@Override
			public void run() {
				player.closeInventory();
			}
		}.runTask(TaigaPlugin.getPlugin(TaigaPlugin.class));
	}

	public void openInv(final Player player, final GuiInventory inv) {
		new BukkitRunnable() {
			@Override
			public void run() {
				// A null inventory closes the current one instead of opening anything.
				if (inv == null) {
					player.closeInventory();
				} else {
					player.openInventory(inv.toBukkitInv(player));
				}
			}
		}.runTask(TaigaPlugin.getPlugin(TaigaPlugin.class));
	}

}
