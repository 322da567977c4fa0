// Stand-in for the Bukkit API's Event (see STANDIN in the README).
package org.bukkit.event;

public abstract class Event {
}
