// Stand-in for the Bukkit API's Player (see STANDIN in the README): a simulated player, with ops, granted
// nodes, an open inventory and the client connection; what they are sent is printed as "[to <name>] ...".
package org.bukkit.entity;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;

public class Player implements CommandSender {

	private final String name;
	private final UUID uuid;
	private volatile boolean op;
	private final Set<String> granted = ConcurrentHashMap.newKeySet();
	private volatile Inventory openInventory;

	/**
	 * The client's connection: the server reads what comes in at the "packet_handler" at its end.
	 */
	public final EmbeddedChannel channel = new EmbeddedChannel();

	public Player(String name) {
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
			@Override
			public void channelRead(ChannelHandlerContext ctx, Object msg) {
				ReferenceCountUtil.release(msg);
			}
		});
	}

	@Override
	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[to " + name + "] " + ChatColor.stripColor(message));
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void grant(String node) {
		granted.add(node.toLowerCase());
	}

	/**
	 * Ops have every node; others the nodes granted to them and, recursively, the children set to
	 * true of the granted nodes that a plugin registered.
	 */
	@Override
	public boolean hasPermission(String node) {
		return op || grants(granted, node.toLowerCase(), new HashSet<>());
	}

	private static boolean grants(Set<String> nodes, String node, Set<String> seen) {
		for (String granted : nodes) {
			if (granted.equals(node))
				return true;
			Permission permission = Bukkit.getServer().getPluginManager().getPermission(granted);
			if (permission == null || !seen.add(granted))
				continue;
			Set<String> children = new HashSet<>();
			for (Map.Entry<String, Boolean> child : permission.getChildren().entrySet())
				if (child.getValue())
					children.add(child.getKey().toLowerCase());
			if (grants(children, node, seen))
				return true;
		}
		return false;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void openInventory(Inventory inventory) {
		openInventory = inventory;
		Bukkit.getServer().print("[inventory " + name + "] " + ChatColor.stripColor(inventory.getTitle()));
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null)
				Bukkit.getServer().print(slot + ": " + ChatColor.stripColor(item.getItemMeta().getDisplayName() + " | "
						+ String.join(" | ", item.getItemMeta().getLore())));
		}
	}

	public void closeInventory() {
		if (openInventory != null)
			Bukkit.getServer().print("[inventory " + name + "] closed");
		openInventory = null;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public final class Spigot {

		/**
		 * Printed as plain text followed by the commands that clicking runs, as "{run: /...}".
		 */
		public void sendMessage(BaseComponent... components) {
			StringBuilder line = new StringBuilder(BaseComponent.toPlainText(components));
			for (BaseComponent component : components)
				if (component.getClickEvent() != null)
					line.append(" {run: ").append(component.getClickEvent().getValue()).append("}");
			Bukkit.getServer().print("[to " + name + "] " + line);
		}
	}
}
