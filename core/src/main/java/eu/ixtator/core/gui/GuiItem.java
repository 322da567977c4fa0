/*
 * Immutable description of one GUI slot item that renders to a per-player ItemStack with colour
 * codes translated, and carries an optional ClickAction. Type, name and lore are required; count,
 * lorePermission and clickAction are not checked.
 */
package eu.ixtator.core.gui;

import eu.ixtator.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiItem {

	public final Material type;
	public final int count;
	public final short data;
	public final String name;
	public final String lorePermission;
	public final List<String> lore;
	public final ClickAction clickAction;

	public GuiItem(Material type, int count, int data, String name,
			String lorePermission, List<String> lore, ClickAction clickAction)
			throws IllegalArgumentException {
		// data is converted through a string to a short, so values outside -32768..32767 throw
		// NumberFormatException, which is itself an IllegalArgumentException.
		this(type, count, Short.parseShort(data + ""), name, lorePermission,
				lore, clickAction);
	}

	public GuiItem(Material type, int count, short data, String name,
			String lorePermission, List<String> lore, ClickAction clickAction)
			throws IllegalArgumentException {
		if (type == null) {
			throw new IllegalArgumentException("Type cannot be null");
		}

		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}

		if (lore == null) {
			throw new IllegalArgumentException("Lore cannot be null");
		}

		this.type = type;
		this.count = count;
		this.data = data;
		this.name = name;
		this.lorePermission = lorePermission;
		this.lore = lore;
		this.clickAction = clickAction;
	}

	public ItemStack toItemStack(final Player player) {
		final ItemStack item = new ItemStack(type, count, data);
		final ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(StringUtils.colors(name));

		// A new list is built on every call, so the stored lore is only read and never changed.
		final List<String> lore = new ArrayList<String>();

		// When a permission is set and the player lacks it, the whole lore becomes one red No
		// permission line; a null permission shows the full lore to everyone.
		if (lorePermission != null && !player.hasPermission(lorePermission)) {
			lore.add(StringUtils.colors("&cNo permission"));
		} else {
			for (String line : this.lore) {
				lore.add(StringUtils.colors(line));
			}
		}

		meta.setLore(lore);
		item.setItemMeta(meta);

		return item;
	}

}
