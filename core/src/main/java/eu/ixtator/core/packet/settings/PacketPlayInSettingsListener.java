/*
 * Contract for locale sources that differ by server version. registerPlayer starts listening for
 * one player. getChannel reflectively invokes a static method named a, declared on the network
 * manager's own class and taking that manager, to get its channel.
 */
package eu.ixtator.core.packet.settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;

public interface PacketPlayInSettingsListener {
	
	public abstract void registerPlayer(Player player);

	static Object getChannel(Object networkManager) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
		InvocationTargetException {
		Method method = networkManager.getClass().getDeclaredMethod("a", networkManager.getClass());
		method.setAccessible(true);
		Object channel = method.invoke(null, networkManager);
		method.setAccessible(false);
		return channel;
	}
}
