// Stand-in for the Bukkit API's Material (see STANDIN in the README): a few item types.
package org.bukkit;

public enum Material {
	STONE, DIAMOND
}
