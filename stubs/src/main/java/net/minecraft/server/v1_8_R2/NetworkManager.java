// Stand-in for Minecraft 1_8_R2's NetworkManager (see STANDIN in the README): the channel in the field k.
package net.minecraft.server.v1_8_R2;

import io.netty.channel.Channel;

public class NetworkManager {

	public final Channel k;

	public NetworkManager(Channel channel) {
		this.k = channel;
	}
}
