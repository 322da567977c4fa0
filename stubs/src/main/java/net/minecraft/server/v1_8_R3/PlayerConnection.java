// Stand-in for Minecraft 1_8_R3's PlayerConnection (see STANDIN in the README).
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

	public final NetworkManager networkManager;

	public PlayerConnection(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}
}
