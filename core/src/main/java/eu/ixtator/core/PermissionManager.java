package eu.ixtator.core;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;

/**
 * Registers the permission nodes under one base, e.g. "taigacore.language" under "taigacore", and
 * the wildcard "base.*" that grants them all.
 */
public class PermissionManager {

	private final String base;
	private final boolean value;
	private final Map<String, Boolean> children = new HashMap<>();

	public PermissionManager(String base, boolean value) {
		this.base = base;
		this.value = value;
	}

	public void register(String name, String description) {
		String node = base + "." + name;
		Bukkit.getServer().getPluginManager().addPermission(new Permission(node, description, new HashMap<>()));
		children.put(node, value);
	}

	/**
	 * Nodes, such as another manager's wildcard, that this manager's wildcard grants too.
	 */
	public void addChildren(Map<String, Boolean> children) {
		this.children.putAll(children);
	}

	/**
	 * Registers the wildcard and returns every node it grants, the wildcard included, so they can be
	 * removed again.
	 */
	public Map<String, Boolean> complete() {
		String wildcard = base + ".*";
		Bukkit.getServer().getPluginManager().addPermission(new Permission(wildcard, "Gives all " + base + " permissions", children));
		Map<String, Boolean> nodes = new HashMap<>(children);
		nodes.put(wildcard, value);
		return nodes;
	}
}
