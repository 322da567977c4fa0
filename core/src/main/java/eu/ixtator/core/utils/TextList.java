/*
 * Shows a player a list in chat, ten entries per page, with clickable PREVIOUS and NEXT buttons in
 * the footer. Each list gets a random id and stays in the static lists map for 6000 ticks. The
 * buttons run "/taiga #list <id> <page>", which TextListener catches, looks up in lists and
 * answers by calling show for that page. Entries that are BaseComponent arrays are sent as
 * components; any other entry is sent as its toString with & colour codes.
 */
package eu.ixtator.core.utils;

import eu.ixtator.core.TaigaPlugin;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TextList {

	public static final Map<UUID, TextList> lists = new HashMap<>();

	private final UUID id = UUID.randomUUID();

	private final Player player;
	private final String top;
	private final ChatColor bottomColor;
	private final ChatColor buttonColor;
	private final List<Object> items;

	public TextList(Player player, String top, ChatColor bottomColor, ChatColor buttonColor, List<?> items) {
		this.player = player;
		this.top = top;
		this.bottomColor = bottomColor;
		this.buttonColor = buttonColor;
		this.items = (List<Object>) items;
		lists.put(id, this);
		// Drops the entry after 6000 ticks, 5 minutes at 20 ticks per second; buttons clicked
		// later find no list and show nothing.
		new BukkitRunnable() {
			@Override
			public final void run() {
				lists.remove(TextList.this.id);
			}
		}.runTaskLater(TaigaPlugin.getPlugin(TaigaPlugin.class), 6000L);
	}

	public void show(int page) {
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', top.replace("%page%", page + "")));
		// Page n covers indices 10n-10 to 10n-1, so page 3 of 25 items sends 20 to 24; page 0 or
		// below starts negative, and the i >= 0 test ends the loop before anything is sent.
		for(int i = 10 * page - 10; i < 10 * page && i >= 0; i++) {
			if(items.size() > i) {
				Object item;
				if((item = items.get(i)) instanceof BaseComponent[]) player.spigot().sendMessage((BaseComponent[]) item);
				else player.sendMessage(ChatColor.translateAlternateColorCodes('&', item.toString()));
			}
		}
		final BaseComponent[] bottom;
		// Ten items or fewer fit on one page, so the footer is a plain bar without buttons.
		if(items.size() <= 10) bottom = TextComponent.fromLegacyText(bottomColor + "==============================");
		else {
			final String bl = bottomColor + "=====";
			final BaseComponent[] prev = page == 1 ? TextComponent.fromLegacyText(bl + "=====") :
				concat(BaseComponent.class,
					TextComponent.fromLegacyText(ChatColor.GRAY + " ["),
					new ComponentBuilder("PREVIOUS").color(buttonColor).bold(true).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/taiga #list " + id.toString() + " " + (page - 1))).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(buttonColor + "Show previous page"))).create(),
					TextComponent.fromLegacyText(ChatColor.GRAY + "] "));
			// NEXT is left out once this page reaches the end (page 3 of 25 gives 30 >= 25), and a
			// missing button is replaced by ten '=' so the footer keeps its shape.
			final BaseComponent[] next = page * 10 >= items.size() ? TextComponent.fromLegacyText(bl + "=====") :
				concat(BaseComponent.class,
					TextComponent.fromLegacyText(ChatColor.GRAY + " ["),
					new ComponentBuilder("NEXT").color(buttonColor).bold(true).event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/taiga #list " + id.toString() + " " + (page + 1))).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(buttonColor + "Show next page"))).create(),
					TextComponent.fromLegacyText(ChatColor.GRAY + "] "));
			bottom = concat(BaseComponent.class, TextComponent.fromLegacyText(bl), prev, TextComponent.fromLegacyText(bl + "====="), next, TextComponent.fromLegacyText(bl));
		}
		player.spigot().sendMessage(bottom);
	}

	private final <A> A[] concat(Class<A> clazz, A[] ... arrays) {
		int length = 0;
		for(A[] array : arrays) length += array.length;
		int pos = 0;
		A[] result = (A[]) Array.newInstance(clazz, length);
		for(A[] array : arrays) {
			System.arraycopy(array, 0, result, pos, array.length);
			pos += array.length;
		}
		return result;
	}

	public static final class TextListener implements Listener {
		@EventHandler
		public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
			if(event.getMessage().startsWith("/taiga #list ")) {
				// strip "/taiga " so args are: "#list", list id, page
				final String[] args = event.getMessage().substring(7).split(" ");
				if(args.length < 3) return;
				final TextList textlist;
				// A malformed list id or page shows nothing.
				try {
					// NumberFormatException from the page parse is an IllegalArgumentException, so
					// this one catch covers both parses; the command is cancelled either way.
					if((textlist = lists.get(UUID.fromString(args[1]))) != null) textlist.show(Integer.parseInt(args[2]));
				} catch(IllegalArgumentException e) {}
				event.setCancelled(true);
			}
		}
	}


}
