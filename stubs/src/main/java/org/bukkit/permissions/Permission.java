// Stand-in for the Bukkit API's Permission (see STANDIN in the README): a node, its description and the
// child nodes it grants.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {

	private final String name;
	private final String description;
	private final Map<String, Boolean> children;

	public Permission(String name, String description, Map<String, Boolean> children) {
		this.name = name.toLowerCase();
		this.description = description;
		this.children = new LinkedHashMap<>(children);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, Boolean> getChildren() {
		return children;
	}
}
