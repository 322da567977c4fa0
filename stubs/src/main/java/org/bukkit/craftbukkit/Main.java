// Stand-in for the server's start (see STANDIN in the README): runs the server of the version given
// (default 1_12_R1) in the current folder, with the Spiget and file host stand-in when a folder of its
// files is given, and reads console lines from standard input until "stop" or its end.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.Server;

import standin.FileHost;

public class Main {

	public static void main(String[] args) throws Exception {
		String version = args.length > 0 ? args[0] : "1_12_R1";
		if (args.length > 1)
			FileHost.start(new File(args[1]), new File("."));
		Server server = (Server) Class.forName("org.bukkit.craftbukkit.v" + version + ".CraftServer")
				.getConstructor(File.class).newInstance(new File("."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop"))
			if (!line.trim().isEmpty())
				server.console(line);
		server.stop();
		System.exit(0);
	}
}
