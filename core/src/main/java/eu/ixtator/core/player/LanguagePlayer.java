package eu.ixtator.core.player;

import eu.ixtator.core.TaigaPlugin;
import eu.ixtator.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LanguagePlayer {
	
	public final Player player;
	protected Language defaultLanguage;
	protected Language language;


	public LanguagePlayer(Player player) {
		this(player, null);
	}
	
	/**
	 * defaultLanguage stays null until PlayerManager.registerPlayer sets it.
	 */
	public LanguagePlayer(Player player, Language initialLanguage) {
		this.player = player;
		this.language = initialLanguage;
	}
	
	/**
	 * Sends a message to the player using his language.
	 * 
	 * @param name the name of the message
	 * @param placeholders the placeholders
	 * @throws IllegalArgumentException if the message does not exist
	 * @throws IllegalStateException if the player was registered but a language isn't set yet
	 */
	public void sendMessage(String name, Map<String, String> placeholders) throws IllegalArgumentException, IllegalStateException {
		TaigaPlugin.getPlugin(TaigaPlugin.class).logger.debug("Message: " + name + "; Placeholders: " + (placeholders != null ? placeholders.size()+"" : "0"));

		if (player == null) {
			return;
		}
		
		// Matched by UUID, so a player who is no longer online gets nothing.
		if (Bukkit.getServer().getPlayer(player.getUniqueId()) == null) {
			return;
		}
		
		if(language == null)
			throw new IllegalStateException("No language set");
			
		TaigaPlugin.getPlugin(TaigaPlugin.class).logger.debug("Sending message " + name + " to " + player.getName());
		List<String> message;
		// The whole message comes from the default language when the player's language lacks it.
		// The default language is only set once the player is registered with a PlayerManager.
		if(!language.hasMessage(name)) {
			if(defaultLanguage == null || !defaultLanguage.hasMessage(name))
				throw new IllegalArgumentException("Message does not exist");
			
			message = new ArrayList<>(defaultLanguage.getMessage(name));
		} else {
			// Copied so the placeholder replacement leaves the stored lines intact.
			message = new ArrayList<>(language.getMessage(name));
		}
		
		if (placeholders != null) {
			for(Map.Entry<String, String> placeholder : placeholders.entrySet()) {
				if (placeholder.getKey() == null) {
					continue;
				}
				// Null keys are skipped and null values become empty text. Every occurrence is
				// replaced, in the map's iteration order.
				String value = placeholder.getValue() != null ? placeholder.getValue() : "";
				message.replaceAll(m -> m.replace(placeholder.getKey(), value));
			}
		}
		message.forEach(m -> player.sendMessage(StringUtils.colors(m)));
	}
	
	public Language getLanguage() {
		return this.language;
	}
	
	public Language getDefaultLanguage() {
		return this.defaultLanguage;
	}
	
	/**
	 * Sets the player language.
	 * 
	 * @param language language to set
	 * @throws IllegalArgumentException if language is null
	 */
	public void setLanguage(Language language) throws IllegalArgumentException {
		if (language == null)
			throw new IllegalArgumentException("Language cannot be null");
		this.language = language;
		
		// Only TaigaPlayer instances announce the change, using the "locale-changed" message.
		if (this instanceof TaigaPlugin.TaigaPlayer) {
			sendMessage("locale-changed", null);
		}
	}
}
