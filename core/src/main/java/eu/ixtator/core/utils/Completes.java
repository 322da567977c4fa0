/*
 * Collects completion suggestions: each added string is kept only if it starts with the last
 * argument, ignoring case, and it keeps its own casing.
 */
package eu.ixtator.core.utils;

import eu.ixtator.core.TaigaPlugin;

import java.util.ArrayList;
import java.util.List;

public class Completes {

	private static final TaigaPlugin plugin = TaigaPlugin.getPlugin(TaigaPlugin.class);

	protected final String[] args;
	protected final String arg;

	public final List<String> list = new ArrayList<>();

	public Completes(String[] args) {
		this.args = args;
		int i = args.length - 1;
		// Needs at least one argument. For example, with args {"give","Di"}, "Diamond" is kept and
		// "stone" is dropped.
		arg = args[i].toLowerCase();
		plugin.logger.debug("Arg " + i + " " + arg);
	}

	public Completes add(String add) {
		if(add == null) return this;
		if(add.toLowerCase().startsWith(arg)) {
			list.add(add);
		}
		return this;
	}

}
