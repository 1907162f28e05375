// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Packet bytes: wraps a netty ByteBuf and offers the typed reads/writes the payload codecs use. */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    /** Reads 4 bytes; throws IndexOutOfBoundsException when the packet has fewer left. */
    public int readInt() {
        return source.readInt();
    }

    /** Host: bytes not read yet (PacketDistributor checks a decoded packet used them all). */
    public int readableBytes() {
        return source.readableBytes();
    }
}
