// Stand-in for net.minecraft.nbt.CompoundTag (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * String-keyed map of tags. Getters never fail: a missing key or a value of another type reads as
 * 0, "", false or a new empty tag (not stored), as in the game.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // ---- put ----

    /** Stores the tag and returns the one it replaced (or null). */
    public Tag put(String key, Tag tag) {
        if (tag == null) throw new NullPointerException("null tag for key " + key);
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        put(key, new ValueTag(TAG_LONG, value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public void putDouble(String key, double value) {
        put(key, new ValueTag(TAG_DOUBLE, value));
    }

    public void putFloat(String key, float value) {
        put(key, new ValueTag(TAG_FLOAT, value));
    }

    /** A UUID is kept as an int array of four (most significant first). */
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    // ---- get ----

    public Tag get(String key) {
        return tags.get(key);
    }

    private Number number(String key) {
        Tag t = tags.get(key);
        return t instanceof ValueTag v && v.isNumber() ? v.number() : 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public String getString(String key) {
        Tag t = tags.get(key);
        return t instanceof StringTag s ? s.getAsString() : "";
    }

    public boolean hasUUID(String key) {
        Tag t = tags.get(key);
        return t instanceof ValueTag v && v.id == TAG_INT_ARRAY && v.ints().length == 4;
    }

    /** Reads a UUID stored by putUUID; throws if the key does not hold one, like the game. */
    public UUID getUUID(String key) {
        if (!hasUUID(key)) throw new IllegalArgumentException("No UUID stored under '" + key + "'");
        int[] a = ((ValueTag) tags.get(key)).ints();
        long hi = ((long) a[0] << 32) | (a[1] & 0xFFFFFFFFL);
        long lo = ((long) a[2] << 32) | (a[3] & 0xFFFFFFFFL);
        return new UUID(hi, lo);
    }

    /** The stored compound (live, edits go into this tag) or a new empty one. */
    public CompoundTag getCompound(String key) {
        Tag t = tags.get(key);
        return t instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The stored list when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        Tag t = tags.get(key);
        if (t instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    /**
     * Copies every entry of other into this tag; where both hold a compound under the same key the
     * two are merged the same way instead of replaced. Returns this tag.
     */
    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag theirs = other.tags.get(key);
            if (theirs instanceof CompoundTag theirCompound && tags.get(key) instanceof CompoundTag ours) {
                ours.merge(theirCompound);
            } else {
                tags.put(key, theirs.copy());
            }
        }
        return this;
    }

    // ---- keys ----

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    /** Deep copy. */
    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            c.tags.put(e.getKey(), e.getValue().copy());
        }
        return c;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
