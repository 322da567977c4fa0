// Stand-in for the Bukkit API's Listener (see STANDIN in the README).
package org.bukkit.event;

public interface Listener {
}
