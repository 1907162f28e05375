// Stand-in for net.minecraft.core.NonNullList (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A list that refuses nulls. withSize gives a fixed-size list filled with a default value. */
public class NonNullList<E> extends AbstractList<E> {
    /**
     * Unlike the game's NonNullList, no default value is kept, so clear() on a non-empty list
     * throws UnsupportedOperationException here instead of resetting every slot to the default.
     */
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        if (defaultValue == null) throw new NullPointerException("NonNullList default value");
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, defaultValue)) {
            @Override
            public boolean add(E e) {
                throw new UnsupportedOperationException("fixed-size NonNullList");
            }

            @Override
            public void add(int index, E e) {
                throw new UnsupportedOperationException("fixed-size NonNullList");
            }

            @Override
            public E remove(int index) {
                throw new UnsupportedOperationException("fixed-size NonNullList");
            }
        });
    }

    @Override
    public E get(int i) {
        return list.get(i);
    }

    @Override
    public E set(int i, E e) {
        if (e == null) throw new NullPointerException("null in a NonNullList");
        return list.set(i, e);
    }

    @Override
    public int size() {
        return list.size();
    }
}
