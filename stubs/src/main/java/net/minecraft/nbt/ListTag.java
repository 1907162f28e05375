// Stand-in for net.minecraft.nbt.ListTag (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have one type (fixed by the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte elementType = TAG_END;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    /** The id of the element type, TAG_END while empty (used by CompoundTag.getList and NbtIo). */
    int getElementType() {
        return list.isEmpty() ? TAG_END : elementType;
    }

    private void checkType(Tag tag) {
        if (tag == null) throw new NullPointerException("null element in a ListTag");
        if (!list.isEmpty() && tag.getId() != elementType) {
            throw new UnsupportedOperationException("ListTag of type " + elementType + " cannot hold a tag of type " + tag.getId());
        }
        elementType = tag.getId();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int i, Tag tag) {
        checkType(tag);
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag) {
        if (list.size() == 1 && i == 0) elementType = tag.getId();
        checkType(tag);
        return list.set(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    /** The element at i if it is a compound, else a new empty compound. */
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The text of the element at i if it is a string, else "". */
    public String getString(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof StringTag s ? s.getAsString() : "";
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Tag t : list) {
            if (sb.length() > 1) sb.append(',');
            sb.append(t);
        }
        return sb.append(']').toString();
    }
}
