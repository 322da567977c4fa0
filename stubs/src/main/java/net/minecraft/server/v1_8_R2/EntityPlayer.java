// Stand-in for Minecraft 1_8_R2's EntityPlayer (see STANDIN in the README).
package net.minecraft.server.v1_8_R2;

public class EntityPlayer {

	public final PlayerConnection playerConnection;

	public EntityPlayer(PlayerConnection playerConnection) {
		this.playerConnection = playerConnection;
	}
}
