// Stand-in for the Bukkit API's ItemMeta (see STANDIN in the README): display name and lore.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class ItemMeta {

	private String displayName = "";
	private List<String> lore = new ArrayList<>();

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public List<String> getLore() {
		return new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = new ArrayList<>(lore);
	}

	public ItemMeta copy() {
		ItemMeta copy = new ItemMeta();
		copy.displayName = displayName;
		copy.lore = new ArrayList<>(lore);
		return copy;
	}
}
