// Stand-in for Minecraft 1_12_R1's EntityPlayer (see STANDIN in the README).
package net.minecraft.server.v1_12_R1;

public class EntityPlayer {

	public final PlayerConnection playerConnection;

	public EntityPlayer(PlayerConnection playerConnection) {
		this.playerConnection = playerConnection;
	}
}
