/*
 * Adds a Netty handler for one player to the connection pipeline of a 1.9_R2 server. Each client
 * settings packet then reports the player's locale to a LocaleListener and is passed on unchanged.
 * registerPlayer builds a new PacketHandler on every call, and every handler shares the one
 * LocaleListener given to the constructor.
 */
package eu.ixtator.core.packet.settings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_9_R2.PacketPlayInSettings;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

@ChannelHandler.Sharable
public class Listener_v1_9_R2 implements PacketPlayInSettingsListener {
	
	final LocaleListener localeListener;
	
	Listener_v1_9_R2(LocaleListener localeListener) {
		this.localeListener = localeListener;
	}
	
	@Override
	public void registerPlayer(Player player) {
		CraftPlayer craftPlayer = (CraftPlayer) player;
		Channel channel = craftPlayer.getHandle().playerConnection.networkManager.channel;
		// The handler goes ahead of "packet_handler" so it sees the settings packet before the
		// server's own handler does. Netty rejects a second handler with the same name "taigacore"
		// on one channel, so each player should be registered once per connection.
		channel.pipeline().addBefore("packet_handler", "taigacore", new PacketHandler(player, localeListener));
		Bukkit.getLogger(). info("Player " + player.getName() + " registered.");
	}
	
	private static final class PacketHandler extends ChannelInboundHandlerAdapter {
		private final Player player;
		private final LocaleListener localeListener;
		
		private PacketHandler(Player player, LocaleListener localeListener) {
			this.player = player;
			this.localeListener = localeListener;
		}
		
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			// Packets of any other type are forwarded untouched.
			if (!(msg instanceof PacketPlayInSettings)) {
				super.channelRead(ctx, msg);
				return;
			}
			PacketPlayInSettings packet = (PacketPlayInSettings) msg;

			String locale = packet.a();

			// This runs on the channel's event-loop thread rather than the server main thread, and
			// before the packet is forwarded.
			localeListener.onLocaleChange(player, locale);
			super.channelRead(ctx, msg);
		}
	}
}
