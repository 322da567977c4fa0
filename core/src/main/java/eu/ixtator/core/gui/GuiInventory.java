/*
 * Describes a chest GUI as a title, a row count and a slot-to-item map, and keeps each created one
 * in a static registry keyed by its colour-translated title. toBukkitInv builds a fresh inventory
 * per player, and fromBukkitInv maps an open inventory back by title, so it only finds GUIs made
 * through create; clear empties the registry.
 */
package eu.ixtator.core.gui;

import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class GuiInventory {

	private static final Map<String, GuiInventory> inventories = new HashMap<String, GuiInventory>();

	public final String title;
	final int lines;
	public final Map<Integer, GuiItem> items;

	private GuiInventory(final String title, final int lines,
			final Map<Integer, GuiItem> items) {
		this.title = title;
		this.lines = lines;
		this.items = items;
	}

	public final Inventory toBukkitInv(final Player player) {
		// Rows become slots at nine per row, so 3 lines give 27 slots; keys in items are slot
		// indexes.
		final Inventory inv = Bukkit.createInventory(null, lines * 9, title);

		for (Map.Entry<Integer, GuiItem> item : items.entrySet()) {
			// Each item is rendered for this player, so permission-gated lore can differ between
			// viewers.
			inv.setItem(item.getKey(), item.getValue().toItemStack(player));
		}

		return inv;
	}

	public final static GuiInventory create(final String title,
			final int lines, final Map<Integer, GuiItem> items)
			throws IllegalArgumentException {
		if (title == null) {
			throw new IllegalArgumentException("Title cannot be null");
		}
		if (lines == 0) {
			throw new IllegalArgumentException("Lines cannot be 0");
		}
		if (lines > 6) {
			throw new IllegalArgumentException("Lines cannot be more than 6");
		}
		if (items == null) {
			throw new IllegalArgumentException("Items cannot be null");
		}

		final String invTitle = StringUtils.colors(title);
		final GuiInventory inventory = new GuiInventory(invTitle, lines, items);

		// A second GUI whose coloured title matches an earlier one replaces it in the registry.
		inventories.put(invTitle, inventory);

		return inventory;
	}

	public final static GuiInventory fromBukkitInv(final Inventory inv) {
		final String title = inv.getTitle();
		return inventories.get(title);
	}

	public final static void clear(
			final TaigaPlugin.TaigaValidator validate) {
		// A null validator makes clear return without touching the registry.
		if (validate == null) {
			return;
		}

		inventories.clear();
	}

}
