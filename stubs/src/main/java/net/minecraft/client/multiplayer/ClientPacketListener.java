// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.multiplayer;

/**
 * A client's connection to the server. Packets go through PacketDistributor in this host, so the
 * object only marks that the client is in a world: Minecraft.getConnection() is null otherwise.
 */
public class ClientPacketListener {
}
