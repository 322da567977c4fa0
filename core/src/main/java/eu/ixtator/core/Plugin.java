/*
 * Lists the known plugins with a numeric id, a display name and a jar path. Each constant resolves
 * its path from the plugin-files section of config.yml when the enum is first initialised.
 */
package eu.ixtator.core;

import java.io.File;

public enum Plugin {

	POWERPERMS(22812, "PowerPerms", getPluginFile("PowerPerms").toPath().toString()),
	POWERPERMS_WILDCARDS(30409, "PowerPerms-Wildcards", getPluginFile("PowerPerms-Wildcards").toPath().toString()),
	PVLISTENER(21725, "PVListener", getPluginFile("PVListener").toPath().toString());
	
	public final int id;
	public final String name;
	public final String file;
	
	Plugin(int id, String name, String file) {
		this.id = id;
		this.name = name;
		this.file = file;
	}
	
	/**
	 * Paths are relative to the parent of the core data folder. When no name is configured, the
	 * first free jar name is chosen and written back to config.yml, so later runs reuse it.
	 */
	private static final File getPluginFile(String name) {
		TaigaPlugin plugin = TaigaPlugin.getPlugin(TaigaPlugin.class);
		String filename = plugin.getConfig("config.yml").getString("plugin-files." + name);
		File parent = TaigaPlugin.dataFolder().getParentFile();
		File file = filename == null ? null : new File(parent, filename);
		
		if(file != null) {
			return file;
		} else {
			plugin.logger.warn("No file specified for plugin " + name + "!");
			String jarName = name;
			int i = 0;
			// Find a jar name that is not taken yet by appending a counter
			while((file = new File(parent, jarName + ".jar")).exists()) {
				// Trace for PowerPerms: if PowerPerms.jar exists, the name becomes PowerPerms-1;
				// if PowerPerms-1.jar exists too, the trailing digits of i are cut off and the
				// name becomes PowerPerms-2, which also turns 9 into 10.
				if(i == 0)
					jarName += "-" + (++i);
				else
					jarName = jarName.substring(0, jarName.length() - String.valueOf(i).length()) + (++i);
				if(!file.exists())
					break;
			}
			// file already points at the free jar, so only the name stored in the config needs the
			// suffix.
			jarName += ".jar";
			plugin.getConfig("config.yml").set("plugin-files." + name, jarName);
			plugin.saveConfig("config.yml");
			plugin.logger.warn("The file has now been set to " + jarName);
			plugin.logger.warn("To change this, go to plugins/TaigaCore/config.yml and change plugin-files." + name);
			return file;
		}
	}
	
}
