package eu.ixtator.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.bukkit.Server;

/**
 * Runs the server stand-in in this JVM with TaigaCore in its plugins folder, the way the server loads it,
 * and records what it prints.
 */
public final class TestServer {

	public final File folder;
	public final File plugins;
	public final List<String> output = new CopyOnWriteArrayList<>();
	private Server server;

	public TestServer() throws IOException {
		folder = Files.createTempDirectory("taigacore").toFile();
		plugins = new File(folder, "plugins");
		plugins.mkdirs();
		jar(new File(plugins, "TaigaCore.jar"), null, new File("target/classes").toPath());
	}

	/**
	 * Writes a plug-in jar holding plugin.yml (when given) and the files below classes (when given).
	 */
	public static File jar(File file, String pluginYml, Path classes) throws IOException {
		file.getParentFile().mkdirs();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(file))) {
			if (pluginYml != null) {
				jar.putNextEntry(new JarEntry("plugin.yml"));
				jar.write(pluginYml.getBytes(StandardCharsets.UTF_8));
			}
			if (classes != null)
				try (Stream<Path> files = Files.walk(classes)) {
					for (Path path : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
						jar.putNextEntry(new JarEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
						jar.write(Files.readAllBytes(path));
					}
				}
		}
		return file;
	}

	private static Path pluginClasses;

	/**
	 * A jar of a plug-in of its own, with a main class that only its own class loader loads.
	 */
	public static File simplePlugin(File file, String name, String version) throws IOException {
		if (pluginClasses == null) {
			pluginClasses = Files.createTempDirectory("plugin");
			Path source = pluginClasses.resolve("Main.java");
			Files.write(source, "package testplugin; public class Main extends org.bukkit.plugin.java.JavaPlugin {}".getBytes());
			ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", pluginClasses.toString(),
					"-cp", System.getProperty("java.class.path"), source.toString());
			Files.delete(source);
		}
		return jar(file, "name: " + name + "\nversion: '" + version + "'\nmain: testplugin.Main\n", pluginClasses);
	}

	/**
	 * Points config.yml's plugin-files.PowerPerms at managed/PowerPerms.jar, outside plugins/, and
	 * returns that file.
	 */
	public File managePowerPerms() throws IOException {
		File config = new File(plugins, "TaigaCore/config.yml");
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), "logging: INFO\nplugin-files:\n  PowerPerms: ../managed/PowerPerms.jar\n".getBytes());
		return new File(folder, "managed/PowerPerms.jar");
	}

	public TestServer start(String version) throws Exception {
		server = (Server) Class.forName("org.bukkit.craftbukkit.v" + version + ".CraftServer")
				.getConstructor(File.class).newInstance(folder);
		server.out = line -> {
			System.out.println(line);
			output.add(line);
		};
		server.start();
		return this;
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Runs a console line and returns the lines printed from then on, once one contains expected.
	 */
	public List<String> run(String line, String expected) throws InterruptedException {
		int from = output.size();
		server.console(line);
		await(from, expected);
		return since(from);
	}

	/**
	 * A copy of the lines printed from index from on; the server may print more meanwhile.
	 */
	public List<String> since(int from) {
		List<String> lines = new ArrayList<>(output);
		return lines.subList(from, lines.size());
	}

	/**
	 * Waits up to 10 s for a line from index from on that contains expected.
	 */
	public String await(int from, String expected) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (String line : since(from))
				if (line.contains(expected))
					return line;
			Thread.sleep(50);
		}
		throw new AssertionError("No line with \"" + expected + "\" in " + since(from));
	}

	/**
	 * Runs a console line and returns what it printed within the next half second.
	 */
	public List<String> run(String line) throws InterruptedException {
		int from = output.size();
		server.console(line);
		Thread.sleep(500);
		return since(from);
	}
}
