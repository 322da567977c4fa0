/*
 * Drives the core library from a dependent plug-in that runs beside it in one shared server,
 * covering GUI inventories, paged text lists, per-plug-in languages, config and logging helpers,
 * command helpers, permission trees, scheduled tasks, data callbacks and player cleanup on quit.
 * Every test shares the server and its output list, so tests that join players each use a name no
 * other test uses. Most tests read output from an index taken just before their own action.
 */
package eu.ixtator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixtator.core.gui.ClickAction;
import eu.ixtator.core.gui.GuiInventory;
import eu.ixtator.core.gui.GuiItem;
import eu.ixtator.core.player.Language;
import eu.ixtator.core.task.Date;
import eu.ixtator.core.task.Task;
import eu.ixtator.core.utils.DataCallback;
import eu.ixtator.core.utils.StringUtils;
import eu.ixtator.core.utils.TextList;
import eu.ixtator.dependent.DependentPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The library as a dependent plug-in running next to TaigaCore calls it.
 */
class LibraryTest {

	/**
	 * Shared by every test, started once in start() and stopped once in stop().
	 */
	static TestServer server;
	static DependentPlugin dependent;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		// No plugin.yml text is passed, so the jar holds exactly the files under the dependent's
		// compiled test classes.
		TestServer.jar(new File(server.plugins, "TaigaDependent.jar"), null, Paths.get("target/test-classes/dependent"));
		// nl_nl is only on disk, not in the plug-in's jar
		File lang = new File(server.plugins, "Dependent/lang");
		lang.mkdirs();
		// Maps each locale to its file and names en_us as the default. Writing it before the
		// server starts means the dependent reads this config on enable.
		Files.write(new File(lang, "config.yml").toPath(), "default-language: en_us\nen_us: en_us.yml\nde_de: de_de.yml\nnl_nl: nl_nl.yml\n".getBytes());
		Files.write(new File(lang, "nl_nl.yml").toPath(), "greeting: 'Hoi %name%!'\n".getBytes());
		server.start("1_12_R1");
		server.await(0, "Done");
		// Fetches the instance the server itself loaded from the jar, so the tests call the same
		// object the server runs.
		dependent = JavaPlugin.getPlugin(DependentPlugin.class);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Returns only after the core prints its registering line, so the player is already known to
	 * the core's player manager.
	 */
	static Player join(String name) throws Exception {
		server.run("join " + name, "Registering player " + name);
		return Bukkit.getPlayer(name);
	}

	@Test
	void guiShowsItemsAndRunsClickActions() throws Exception {
		Player alice = join("Alice");
		// An empty, one-row inventory that the click action on the shop's slot 0 opens.
		GuiInventory box = GuiInventory.create("&6Box", 1, new HashMap<>());
		Map<Integer, GuiItem> items = new HashMap<>();
		ClickAction open = new ClickAction() {
			@Override
			public void onClick(Player player) {
				openInv(player, box);
			}
		};
		items.put(0, new GuiItem(Material.STONE, 1, 0, "&aOpen", null, Arrays.asList("&7Opens the box"), open));
		// Has a permission node and no action. Alice lacks shop.secret, so slot 4 prints "No
		// permission" in place of its lore.
		items.put(4, new GuiItem(Material.DIAMOND, 1, 0, "&bSecret", "shop.secret", Arrays.asList("Hidden"), null));
		GuiInventory shop = GuiInventory.create("&6Shop", 1, items);
		// Output index before opening, so both awaits below see only this inventory's lines.
		int from = server.output.size();
		open.openInv(alice, shop);
		server.await(from, "0: Open | Opens the box");
		server.await(from, "4: Secret | No permission");
		// Slot 4 has no action, so the click leaves the shop open and the diamond still in slot 4.
		server.run("click Alice 4");
		assertEquals(Material.DIAMOND, alice.getOpenInventory().getItem(4).getType());
		// Slot 0's action opens the box, and the output shows its title without the colour code.
		server.run("click Alice 0", "[inventory Alice] Box");
		// Seven rows is rejected while one row is accepted above.
		assertThrows(IllegalArgumentException.class, () -> GuiInventory.create("&6Big", 7, items));
	}

	@Test
	void textListPages() throws Exception {
		Player bea = join("Bea");
		List<String> lines = new ArrayList<>();
		for (int i = 1; i <= 25; i++)
			lines.add("Line " + i);
		int from = server.output.size();
		new TextList(bea, "&6Page %page%", ChatColor.GRAY, ChatColor.GREEN, lines).show(1);
		String next = server.await(from, "NEXT");
		// The first page has a next button and no previous one.
		assertFalse(next.contains("PREVIOUS"));
		assertTrue(server.since(from).contains("[to Bea] Line 10"));
		// Cuts the command out of the "{run: ...}" marker, from after "{run: " up to the closing
		// brace.
		String command = next.substring(next.indexOf("{run: ") + 6, next.length() - 1);
		List<String> page2 = server.run("as Bea " + command, "[to Bea] Line 20");
		assertFalse(page2.contains("[to Bea] Line 10"));
		// The button line is the newest output line after page 2 is shown.
		String buttons = server.await(server.output.size() - 1, "PREVIOUS");
		// On page 2 the previous button runs the command for page 1 and the next button ends with
		// the command for page 3.
		assertTrue(buttons.contains(" 1} {run: ") && buttons.endsWith(" 3}"), buttons);
		// Turns the trailing " 2" of the page-2 command into " 3".
		List<String> page3 = server.run("as Bea " + command.replaceAll(" 2$", " 3"), "[to Bea] Line 25");
		// The last line of the last page has no next button.
		assertFalse(page3.get(page3.size() - 1).contains("NEXT"));
	}

	@Test
	void dependentLanguages() throws Exception {
		Player carl = join("Carl");
		// Sets Carl's language through the core's command, and the dependent's manager then picks
		// the same locale up when it registers him.
		server.run("as Carl /language de_de", "Deine Sprache ist jetzt Deutsch.");
		DependentPlugin.DemoPlayer player = dependent.players.registerPlayer(carl);
		assertEquals("de_de", player.getLanguage().locale);
		Map<String, String> placeholders = Collections.singletonMap("%name%", "Carl");
		player.sendMessage("greeting", placeholders);
		server.await(0, "[to Carl] Hallo Carl!");
		player.sendMessage("farewell", null);
		server.await(0, "[to Carl] Goodbye!");
		// A key with no message in the language is an error, not an empty message.
		assertThrows(IllegalArgumentException.class, () -> player.sendMessage("missing", null));
		player.sendMessage("menu.title", null);
		server.await(0, "[to Carl] Menu");
		// nl_nl comes only from the file written in start(), and its placeholder is stored
		// unreplaced.
		assertEquals(Arrays.asList("Hoi %name%!"), dependent.players.languages.get("nl_nl").getMessage("greeting"));

		// a section holds messages and is none itself; saving keeps those below it
		Language english = dependent.players.languages.get("en_us");
		assertNull(english.getMessage("menu"));
		english.save();
		// Reloading the saved file shows the nested key kept and the raw "&6" colour code stored,
		// while the sent message above shows "Menu".
		assertEquals(Arrays.asList("&6Menu"), new Language("en_us", new File(dependent.getDataFolder(), "lang/en_us.yml")).load().getMessage("menu.title"));

		Language german = dependent.players.languages.get("de_de");
		german.setMessage("farewell", "Tschüss!");
		german.save();
		// Reads the saved file as UTF-8 to check that the "ü" survives saving.
		assertTrue(new String(Files.readAllBytes(new File(dependent.getDataFolder(), "lang/de_de.yml").toPath()), "UTF-8").contains("Tschüss!"));
		player.sendMessage("farewell", null);
		server.await(0, "[to Carl] Tschüss!");
		Language.consoleMessage(dependent.logger, german, "greeting", placeholders);
		server.await(0, "Hallo Carl!");
		// An exact output line, so the console message is printed with placeholders filled and
		// nothing around it.
		assertTrue(server.output.contains("Hallo Carl!"));
	}

	@Test
	void dependentBaseClass() throws Exception {
		// Reads the default config.yml that the dependent ships.
		assertEquals("Hello", dependent.getConfig("config.yml").getString("greeting"));
		dependent.getConfig("config.yml").set("greeting", "Hi");
		dependent.saveConfig("config.yml");
		Files.write(new File(dependent.getDataFolder(), "config.yml").toPath(), "greeting: Hey\n".getBytes());
		// The edited file on disk is not seen yet, because getConfig keeps returning the loaded
		// copy until reloadConfig is called.
		assertEquals("Hi", dependent.getConfig("config.yml").getString("greeting"));
		dependent.reloadConfig("config.yml");
		assertEquals("Hey", dependent.getConfig("config.yml").getString("greeting"));
		// Passing false for replace leaves the loaded value at "Hey".
		dependent.saveResource("config.yml", false);
		assertEquals("Hey", dependent.getConfig("config.yml").getString("greeting"));

		// logging: WARN in its config.yml
		dependent.logger.info("quiet info");
		dependent.logger.warn("loud warning");
		server.await(0, "[WARNING] [Dependent] loud warning");
		// At WARN level the info line is never printed.
		assertFalse(server.output.stream().anyMatch(line -> line.contains("quiet info")));
		// Only one line in the whole output says a plug-in has been enabled.
		assertEquals(1, server.output.stream().filter(line -> line.contains("has been enabled.")).count());
		// The dependent keeps its own player manager, separate from the core's.
		assertNotEquals(dependent.getCorePlayerManager(), TaigaPlugin.getPlugin(TaigaPlugin.class).getCorePlayerManager());
	}

	@Test
	void commandHelpers() throws Exception {
		join("Dora");
		join("Eve");
		dependent.players.registerPlayer(Bukkit.getPlayer("Dora"));
		// Before Dora holds demo.use, each subcommand is refused first.
		server.run("as Dora /demo say Eve hi", "[to Dora] No permission.");
		server.run("perm Dora demo.use");
		server.run("as Dora /demo say", "[to Dora] Usage: /demo <say|greet> <player> [text]");
		server.run("as Dora /demo shout Eve", "[to Dora] Unknown action.");
		server.run("as Dora /demo say Nobody", "[to Dora] That player is not online.");
		server.run("as Dora /demo say Eve hello there", "[to Eve] hello there");
		// Tab completion offers "greet" for the prefix "g".
		server.run("tab Dora demo g", "[tab Dora] greet");

		assertEquals("\u00a7aGreen", StringUtils.colors("&aGreen"));
		// Converts the map's values to strings, so true becomes "true".
		assertEquals(Collections.singletonMap("a", "true"), StringUtils.toStringMap(Collections.singletonMap("a", true)));
	}

	@Test
	void permissionManagerNestsAndRemovesNodes() throws Exception {
		Player finn = join("Finn");
		// Root node "shop"; a second manager with "shop.admin" is nested under it below.
		PermissionManager demo = new PermissionManager("shop", true);
		demo.register("buy", "Allows you to buy");
		PermissionManager admin = new PermissionManager("shop.admin", true);
		admin.register("price", "Allows you to set prices");
		// Adds the admin tree's nodes as children, so "shop.*" also grants "shop.admin.price".
		demo.addChildren(admin.complete());
		Map<String, Boolean> nodes = demo.complete();
		assertEquals("Allows you to buy", Bukkit.getServer().getPluginManager().getPermission("shop.buy").getDescription());
		server.run("perm Finn shop.*");
		assertTrue(finn.hasPermission("shop.buy") && finn.hasPermission("shop.admin.price"));
		// Removing every node that complete() returned takes both permissions away from Finn
		// again.
		for (String node : nodes.keySet())
			Bukkit.getServer().getPluginManager().removePermission(node);
		assertFalse(finn.hasPermission("shop.buy") || finn.hasPermission("shop.admin.price"));
	}

	@Test
	void tasksRunAtTheirDateUnlessCancelled() throws Exception {
		List<String> ran = new CopyOnWriteArrayList<>();
		Task task = new Task() {
			@Override
			public void run(String taskName) {
				ran.add(taskName + " " + Thread.currentThread().getName());
			}
		};
		// One Task instance holds two entries due in 2 s, one on the server thread and one
		// asynchronous.
		task.add(dependent, "sync", false, new Date().add("2s"));
		task.add(dependent, "async", true, new Date().add("2s"));
		Task cancelled = new Task() {
			@Override
			public void run(String taskName) {
				ran.add(taskName);
			}
		};
		cancelled.add(dependent, "cancelled", false, new Date().add("2s"));
		// Due in 2 hours, so it would still be pending when the checks below run unless cancel
		// removes it.
		cancelled.add(dependent, "later", false, new Date().add("2h"));
		Field pending = Task.class.getDeclaredField("pendingTasks");
		pending.setAccessible(true);
		// pendingTasks is a static set across Task instances, and here it holds four entries: two
		// for task and two for cancelled.
		assertEquals(4, ((Set<?>) pending.get(null)).size());
		// Drops both of cancelled's entries, including the 2-hour one.
		cancelled.cancel();
		// Waits 3.5 s, past the 2 s due time.
		Thread.sleep(3500);
		assertTrue(ran.contains("sync Server thread"), ran.toString());
		assertTrue(ran.stream().anyMatch(name -> name.startsWith("async ") && !name.endsWith("Server thread")), ran.toString());
		// Only the sync and async entries ran.
		assertEquals(2, ran.size(), ran.toString());
		assertTrue(((Set<?>) pending.get(null)).isEmpty());
	}

	@Test
	void dataCallbacks() throws Exception {
		List<String> calls = new CopyOnWriteArrayList<>();
		DataCallback<String> callback = DataCallback.of(result -> calls.add(result + " " + Thread.currentThread().getName()));
		callback.setResult("sync");
		// sync() delivers the result on the server thread, and the 300 ms sleep gives the
		// scheduler time to run it.
		callback.sync();
		Thread.sleep(300);
		callback.setResult("async");
		// async() delivers on a thread other than the server thread.
		callback.async();
		Thread.sleep(300);
		assertEquals("sync Server thread", calls.get(0));
		assertTrue(calls.get(1).startsWith("async ") && !calls.get(1).endsWith("Server thread"), calls.toString());
	}

	@Test
	void quitLeavesEveryManager() throws Exception {
		Player gus = join("Gus");
		dependent.players.registerPlayer(gus);
		server.run("quit Gus", "Gus left the game");
		// Quitting removes the player from the dependent's manager as well as the core's.
		assertNull(dependent.players.getPlayer(gus));
	}
}
