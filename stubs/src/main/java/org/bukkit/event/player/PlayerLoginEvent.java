// Stand-in for the Bukkit API's PlayerLoginEvent (see STANDIN in the README).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

	private final Result result;

	public PlayerLoginEvent(Player player, Result result) {
		super(player);
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

	public enum Result {
		ALLOWED
	}
}
