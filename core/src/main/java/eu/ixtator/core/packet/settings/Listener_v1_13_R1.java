/*
 * Hooks one player's network connection so that every inbound PacketPlayInSettings reports the
 * string from b() as a locale to the LocaleListener. registerPlayer takes the Netty Channel from
 * the CraftPlayer handle and inserts a PacketHandler bound to that player.
 */
package eu.ixtator.core.packet.settings;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import net.minecraft.server.v1_13_R1.PacketPlayInSettings;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_13_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

@ChannelHandler.Sharable
public class Listener_v1_13_R1 implements PacketPlayInSettingsListener {
	final LocaleListener localeListener;

	Listener_v1_13_R1(final LocaleListener localeListener) {
		this.localeListener = localeListener;
	}

	@Override
	public void registerPlayer(final Player player) {
		final CraftPlayer craftPlayer = (CraftPlayer) player;
		final Channel channel = craftPlayer.getHandle().playerConnection.networkManager.channel;
		// Placed before packet_handler so inbound messages reach it first; the name taigacore must
		// be unique in the pipeline, so Netty throws if one connection is registered twice.
		channel.pipeline().addBefore(
				"packet_handler",
				"taigacore",
				new PacketHandler(player, localeListener));
		Bukkit.getLogger().info(
				"Player " + player.getName() + " registered.");
	}

	private static final class PacketHandler extends
			ChannelInboundHandlerAdapter {
		private final Player player;
		private final LocaleListener localeListener;

		private PacketHandler(final Player player,
				final LocaleListener localeListener) {
			this.player = player;
			this.localeListener = localeListener;
		}

		@Override
		public void channelRead(final ChannelHandlerContext ctx, Object msg)
				throws Exception {
			if (!(msg instanceof PacketPlayInSettings)) {
				super.channelRead(ctx, msg);
				return;
			}
			final PacketPlayInSettings packet = (PacketPlayInSettings) msg;
			String locale = packet.b();
			localeListener.onLocaleChange(player, locale);
			// Forwarding keeps the server's own handling of the settings packet; without it the
			// packet would be swallowed.
			super.channelRead(ctx, msg);
			return;
		}

	}
}
