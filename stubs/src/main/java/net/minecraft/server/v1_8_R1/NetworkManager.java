// Stand-in for Minecraft 1_8_R1's NetworkManager (see STANDIN in the README): the channel in a private field, reached through a(NetworkManager).
package net.minecraft.server.v1_8_R1;

import io.netty.channel.Channel;

public class NetworkManager {

	private final Channel i;

	public NetworkManager(Channel channel) {
		this.i = channel;
	}

	static Channel a(NetworkManager networkManager) {
		return networkManager.i;
	}
}
