// Stand-in for Minecraft 1_13_R2's NetworkManager (see STANDIN in the README): the channel in the field channel.
package net.minecraft.server.v1_13_R2;

import io.netty.channel.Channel;

public class NetworkManager {

	public final Channel channel;

	public NetworkManager(Channel channel) {
		this.channel = channel;
	}
}
