// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items: 36 main slots (0-8 the hotbar), 4 armour slots (feet, legs, chest, head) and
 * the offhand. As a Container the indices run 0-35 main, 36-39 armour, 40 offhand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    /** The selected hotbar slot, 0-8. */
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Each tick: every stack's item gets its inventoryTick, as the player's tick does in the game. */
    public void tick() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.isEmpty()) {
                    stack.getItem().inventoryTick(stack, player.level(), player, i, selected == i);
                }
            }
        }
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    /** First empty main slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the stack: first onto matching stacks (selected slot, offhand, then main slots in
     * order), then into empty main slots. The stack is shrunk by what went in; true only if all
     * of it did (what is left stays in the given stack).
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int limit = Math.min(stack.getMaxStackSize(), getMaxStackSize());
        if (limit > 1) {
            mergeInto(selected, stack, limit);
            mergeInto(SLOT_OFFHAND, stack, limit);
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                mergeInto(i, stack, limit);
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) {
                break;
            }
            items.set(free, stack.split(limit));
        }
        setChanged();
        return stack.isEmpty();
    }

    /** Puts what fits onto the stack in a slot if it holds the same item and components. */
    private void mergeInto(int slot, ItemStack stack, int limit) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStack there = getItem(slot);
        if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack) && there.getCount() < limit) {
            int amount = Math.min(limit - there.getCount(), stack.getCount());
            there.grow(amount);
            stack.shrink(amount);
        }
    }

    /** Adds the stack and drops at the player's feet whatever does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    // ---- Container: 0-35 main, 36-39 armour, 40 offhand ----

    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** The list holding container index slot (null if out of range). */
    private NonNullList<ItemStack> compartmentOf(int slot) {
        if (slot < 0) {
            return null;
        }
        if (slot < INVENTORY_SIZE) {
            return items;
        }
        if (slot < INVENTORY_SIZE + armor.size()) {
            return armor;
        }
        return slot == SLOT_OFFHAND ? offhand : null;
    }

    /** Index of container index slot inside its list. */
    private static int indexInCompartment(int slot) {
        if (slot < INVENTORY_SIZE) {
            return slot;
        }
        return slot < SLOT_OFFHAND ? slot - INVENTORY_SIZE : 0;
    }

    @Override
    public ItemStack getItem(int slot) {
        NonNullList<ItemStack> compartment = compartmentOf(slot);
        return compartment == null ? ItemStack.EMPTY : compartment.get(indexInCompartment(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        NonNullList<ItemStack> compartment = compartmentOf(slot);
        if (compartment != null) {
            compartment.set(indexInCompartment(slot), stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /** Nothing watches the inventory here (Minecraft.syncInventory copies it to the client twin). */
    @Override
    public void setChanged() {
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> compartment : compartments) {
            for (int i = 0; i < compartment.size(); i++) {
                compartment.set(i, ItemStack.EMPTY);
            }
        }
    }
}
