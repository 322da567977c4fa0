// Stand-in for the Bukkit API's PlayerLocaleChangeEvent (see STANDIN in the README), fired from 1.14 on.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLocaleChangeEvent extends PlayerEvent {

	private final String locale;

	public PlayerLocaleChangeEvent(Player player, String locale) {
		super(player);
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}
}
