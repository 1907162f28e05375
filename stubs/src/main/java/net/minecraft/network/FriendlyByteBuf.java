// Stand-in for net.minecraft.network.FriendlyByteBuf (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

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

    /** A marker byte (0 = null, 1 = a compound follows), then the compound in NbtIo's layout. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        source.writeByte(tag == null ? 0 : 1);
        if (tag != null) {
            try {
                NbtIo.write(tag, new ByteBufOutputStream(source));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to write NBT to a packet", e);
            }
        }
        return this;
    }

    /** Reads what writeNbt wrote; null if null was written. */
    public CompoundTag readNbt() {
        if (source.readByte() == 0) return null;
        try {
            return NbtIo.read(new ByteBufInputStream(source), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read NBT from a packet", e);
        }
    }

    /** Host: bytes not read yet (PacketDistributor checks a decoded packet used them all). */
    public int readableBytes() {
        return source.readableBytes();
    }
}
