// Stand-in for Minecraft 1_9_R1's PlayerConnection (see STANDIN in the README).
package net.minecraft.server.v1_9_R1;

public class PlayerConnection {

	public final NetworkManager networkManager;

	public PlayerConnection(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}
}
