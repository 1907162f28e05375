// Stand-in for net.minecraft.nbt.NbtIo (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes a CompoundTag as a gzip'd file. The layout is this host's own: a compound is a
 * run of (type byte, name, payload) ended by a 0 byte; a list is (element type byte, int count,
 * payloads); strings are an int byte-length followed by UTF-8 bytes.
 */
public class NbtIo {
    private NbtIo() {
    }

    /** The folder must exist already (as in the game); an existing file is overwritten. */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream file = Files.newOutputStream(path);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(file)))) {
            write(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream file = Files.newInputStream(path);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(file)))) {
            return read(in, accounter);
        }
    }

    /** Writes the compound uncompressed (FriendlyByteBuf.writeNbt uses this). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        // Writes only the compound's payload, with no root type byte or name in front, unlike the
        // game's NbtIo.write, whose output starts with the root tag's type and a name.
        writePayload(tag, out);
    }

    /** Reads a compound written by {@link #write}. */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, accounter, 0);
    }

    private static void writeString(String s, DataOutput out) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    /**
     * The game reads and writes strings with readUTF and writeUTF (a 2-byte length and modified
     * UTF-8), so its files and this layout cannot read each other.
     */
    private static String readString(DataInput in, NbtAccounter acc) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative string length " + n);
        acc.accountBytes(n);
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            for (String key : c.getAllKeys()) {
                Tag t = c.get(key);
                out.writeByte(t.getId());
                writeString(key, out);
                writePayload(t, out);
            }
            out.writeByte(Tag.TAG_END);
        } else if (tag instanceof ListTag l) {
            out.writeByte(l.getElementType());
            out.writeInt(l.size());
            for (Tag t : l) writePayload(t, out);
        } else if (tag instanceof StringTag s) {
            writeString(s.getAsString(), out);
        } else if (tag instanceof ValueTag v) {
            switch (v.id) {
                case Tag.TAG_BYTE -> out.writeByte(v.number().byteValue());
                case Tag.TAG_INT -> out.writeInt(v.number().intValue());
                case Tag.TAG_LONG -> out.writeLong(v.number().longValue());
                case Tag.TAG_FLOAT -> out.writeFloat(v.number().floatValue());
                case Tag.TAG_DOUBLE -> out.writeDouble(v.number().doubleValue());
                case Tag.TAG_INT_ARRAY -> {
                    int[] a = v.ints();
                    out.writeInt(a.length);
                    for (int x : a) out.writeInt(x);
                }
                default -> throw new IOException("Cannot write tag type " + v.id);
            }
        } else {
            throw new IOException("Cannot write tag " + tag.getClass().getName());
        }
    }

    private static Tag readPayload(int type, DataInput in, NbtAccounter acc, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tag nested too deep");
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                int t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = readString(in, acc);
                    c.put(key, readPayload(t, in, acc, depth + 1));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                int elementType = in.readByte();
                int n = in.readInt();
                if (n < 0) throw new IOException("Negative list length " + n);
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(elementType, in, acc, depth + 1));
                return l;
            }
            case Tag.TAG_STRING -> {
                return StringTag.valueOf(readString(in, acc));
            }
            case Tag.TAG_BYTE -> {
                // Only value and string bytes are charged here, whereas the game's readers also
                // charge a fixed overhead for each tag, so the same budget runs out later in this
                // stub.
                acc.accountBytes(1);
                return new ValueTag(type, in.readByte());
            }
            case Tag.TAG_INT -> {
                acc.accountBytes(4);
                return new ValueTag(type, in.readInt());
            }
            case Tag.TAG_LONG -> {
                acc.accountBytes(8);
                return new ValueTag(type, in.readLong());
            }
            case Tag.TAG_FLOAT -> {
                acc.accountBytes(4);
                return new ValueTag(type, in.readFloat());
            }
            case Tag.TAG_DOUBLE -> {
                acc.accountBytes(8);
                return new ValueTag(type, in.readDouble());
            }
            case Tag.TAG_INT_ARRAY -> {
                int n = in.readInt();
                if (n < 0) throw new IOException("Negative array length " + n);
                acc.accountBytes(4L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new ValueTag(type, a);
            }
            // Short, byte-array and long-array ids (2, 7, 12) end here and throw, whereas the
            // game's NbtIo reads all three.
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
