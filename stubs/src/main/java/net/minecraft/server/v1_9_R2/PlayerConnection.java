// Stand-in for Minecraft 1_9_R2's PlayerConnection (see STANDIN in the README).
package net.minecraft.server.v1_9_R2;

public class PlayerConnection {

	public final NetworkManager networkManager;

	public PlayerConnection(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}
}
