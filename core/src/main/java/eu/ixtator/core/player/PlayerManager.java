/*
 * Keeps one set of LanguagePlayer wrappers and the languages they can use, and builds wrappers of
 * a chosen subtype by reflection through its (Player, Language) constructor. Every manager made by
 * register is kept in a static list, and close removes it. onPlayerQuit, once registered with
 * Bukkit, drops the leaving player from every listed manager. A player registered with a manager
 * other than the core one gets the locale already set in the core manager, if this manager has
 * that language.
 */
package eu.ixtator.core.player;

import eu.ixtator.core.Logger;
import eu.ixtator.core.TaigaPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerManager<T extends LanguagePlayer> implements Listener {
	
	private static final List<PlayerManager<? extends LanguagePlayer>> registeredManagers = new ArrayList<>();

	public final String defaultLanguage;
	public final Map<String, Language> languages;
	public final T console;
	/**
	 * Set membership uses the wrappers' own equality, so finding a wrapper by Bukkit player goes
	 * through getPlayer's UUID scan.
	 */
	private final Set<T> registeredPlayers = new HashSet<>();
	private final Constructor<T> constructor;
	private final Logger logger;
	
	private PlayerManager(Class<T> type, TaigaPlugin plugin, String defaultLanguage, Map<String, Language> languages, T console) throws IllegalArgumentException {
		Constructor<T> constructor = null;
		try {
			constructor = type.getDeclaredConstructor(Player.class, Language.class);
		} catch (NoSuchMethodException | SecurityException e) {
			plugin.logger.notice("Type doesn't have constructor with Player and Language");
		} finally {
			// The final field is assigned exactly once here, whether or not the lookup succeeded.
			// A null constructor later makes registerPlayer(Player, Language) throw
			// IllegalStateException.
			this.constructor = constructor;
		}
		
		if(this.constructor != null) {
			if(!this.constructor.isAccessible())
				this.constructor.setAccessible(true);
			
			try {
				//test if constructor creates correct instances
				// Trial construction with a null player. Abstract or inaccessible types are logged,
				// other failures are ignored, and the constructor is kept either way.
				this.constructor.newInstance(null, null);
			} catch (InstantiationException e) {
				plugin.logger.notice("Type is abstract");
			} catch (IllegalAccessException e) {
				plugin.logger.notice("Type doesn't have public constructor with Player and Language");
			} catch (InvocationTargetException | IllegalArgumentException e) {}
		}
		
		this.defaultLanguage = defaultLanguage;
		this.languages = languages;
		this.console = console;
		logger = plugin.logger;
	}
	
	public final T registerPlayer(Player player) {
		// If defaultLanguage has no entry in languages, the wrapper is built with a null language.
		return registerPlayer(player, this.languages.get(this.defaultLanguage));
	}

	public final T registerPlayer(Player player, Language language) {
		if(this.constructor == null)
			throw new IllegalStateException("Constructor does not exist");
		
		logger.debug("Registering player " + player.getName() + " to PlayerManager");
		
		T languagePlayer;
		
		try {
			languagePlayer = constructor.newInstance(player, language);
		} catch (Exception e) {
			// Any constructor failure is logged, returns null and registers nothing.
			logger.error("Couldn't register player " + player.getName(), e);
			return null;
		}
		
		registerPlayer(languagePlayer);
		
		return languagePlayer;
	}
	
	public final void registerPlayer(T languagePlayer) {
		if(languagePlayer == null)
			throw new IllegalArgumentException("Registered player cannot be null");
		
		if (languagePlayer.player == null)
			logger.warn("Registered player has no Bukkit Player attached!");
		
		this.registeredPlayers.add(languagePlayer);
		// This is set on every registration, including wrappers built outside this manager, so
		// each one can fall back to the manager's default language.
		languagePlayer.defaultLanguage = getDefaultLanguage();
		
		PlayerManager<?> coreManager = TaigaPlugin.getPlugin(TaigaPlugin.class).getCorePlayerManager();
		
		// The core manager is the source of the locale, so it is never synced from itself.
		if (this == coreManager)
			return;
		
		Player player = languagePlayer.player;
		
		if (player == null)
			return;
		
		LanguagePlayer corePlayer = coreManager.getPlayer(player);
		if (corePlayer == null)
			return;
		
		Language coreLanguage = corePlayer.language;
		if (coreLanguage == null)
			return;
		
		String locale = coreLanguage.locale;
		
		// The wrapper's own language must be non-null here. The check ignores case, but the lookup
		// below is exact: if the core locale is "de_DE" and the player is on "en_US", the language
		// is set only when languages holds the key "de_DE" exactly.
		if (locale.equalsIgnoreCase(languagePlayer.language.locale))
			return;
		
		//coreManager has a registered player - set language of this languagePlayer to it
		//only if languages of this manager has it
		if (this.languages.get(locale) != null)
			languagePlayer.setLanguage(this.languages.get(locale));
	}
	
	/**
	 * 
	 * @return a <b>new</b> <tt>set</tt> of registered <tt>{@link LanguagePlayer}</tt>'s
	 */
	public final Set<T> getPlayers() {
		logger.debug("Returning " + this.registeredPlayers.size() + " players");
		// A copy, so callers can iterate it while registrations change.
		return new HashSet<>(this.registeredPlayers);
	}
	
	public final Language getDefaultLanguage() {
		return this.languages.get(this.defaultLanguage);
	}
	
	public final T getPlayer(Player player) {
		for(T languagePlayer : this.registeredPlayers) {
			// Players are matched by UUID rather than by object identity, in a linear scan over
			// all wrappers.
			if(languagePlayer.player != null && languagePlayer.player.getUniqueId().equals(player.getUniqueId()))
				return languagePlayer;
		}
		
		return null;
	}
	
	public final void unregisterPlayer(Player player) {
		// For an unknown player getPlayer returns null, and removing null from the set changes
		// nothing.
		this.registeredPlayers.remove(getPlayer(player));
	}
	
	public final void close() {
		this.registeredPlayers.clear();
		registeredManagers.remove(this);
	}
	
	public static final <T extends LanguagePlayer> PlayerManager<T> register(Class<T> type, TaigaPlugin plugin, String defaultLanguage, T console) throws IllegalArgumentException {
		return register(type, plugin, defaultLanguage, new HashMap<String, Language>(), console);
	}
	
	public static final <T extends LanguagePlayer> PlayerManager<T> register(Class<T> type, TaigaPlugin plugin, String defaultLanguage, Map<String, Language> languages, T console) throws IllegalArgumentException {
		if(defaultLanguage == null)
			throw new IllegalArgumentException("Default language cannot be null");
		
		if(languages == null)
			throw new IllegalArgumentException("Languages cannot be null");
		
		PlayerManager<T> messager = new PlayerManager<>(type, plugin, defaultLanguage, languages, console);
		
		registeredManagers.add(messager);
		
		return messager;
	}
	
	public static final List<PlayerManager<? extends LanguagePlayer>> getManagers(TaigaPlugin.TaigaValidator validate) {
		// A non-null validator gets the live static list, so any change to it affects every
		// manager. A null validator gets a fresh empty list.
		if(validate != null)
			return registeredManagers;
		
		return new ArrayList<>();
	}
	
	@EventHandler (priority = EventPriority.MONITOR)
	public final void onPlayerQuit(PlayerQuitEvent event) {
		// The static list is walked, so this one handler removes the player from every registered
		// manager, not only this one.
		for(PlayerManager<? extends LanguagePlayer> manager : registeredManagers) {
			manager.unregisterPlayer(event.getPlayer());
		}
	}
}
