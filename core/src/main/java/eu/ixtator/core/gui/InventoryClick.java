package eu.ixtator.core.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClick implements Listener {

	/**
	 * Items of a GuiInventory cannot be taken out; clicking one runs its ClickAction, if it has one.
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		final GuiInventory inventory = GuiInventory.fromBukkitInv(event.getInventory());
		if (inventory == null) {
			return;
		}

		event.setCancelled(true);

		final GuiItem item = inventory.items.get(event.getSlot());
		if (item != null && item.clickAction != null) {
			item.clickAction.onClick((Player) event.getWhoClicked());
		}
	}

}
