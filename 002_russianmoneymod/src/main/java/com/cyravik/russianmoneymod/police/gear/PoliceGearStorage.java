/*
 * Keeps one in-memory inventory snapshot per player UUID so a player's own items can be swapped
 * for a configured police loadout and given back later. storeInventory copies the main slots,
 * armor, offhand and selected hotbar index into a StoredPlayerInventory. restoreInventory removes
 * that snapshot and writes it back, so each snapshot restores once. equipPoliceGear clears the
 * inventory without saving anything, so storeInventory has to run first if the items are to
 * return. Snapshots can also be written to and read from NBT.
 */
package com.cyravik.russianmoneymod.police.gear;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.police.item.HandcuffKeyItem;
import com.cyravik.russianmoneymod.police.item.HandcuffsItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PoliceGearStorage {

    /**
     * Static and shared across the server; a second storeInventory for the same UUID replaces the
     * earlier snapshot.
     */
    private static final Map<UUID, StoredPlayerInventory> storedInventories = new HashMap<>();

    public static class StoredPlayerInventory {
        /**
         * Sizes match the player inventory: 36 main slots, 4 armor slots and 1 offhand slot, each
         * starting as ItemStack.EMPTY.
         */
        public final NonNullList<ItemStack> mainInventory = NonNullList.withSize(36, ItemStack.EMPTY);
        public final NonNullList<ItemStack> armorInventory = NonNullList.withSize(4, ItemStack.EMPTY);
        public final NonNullList<ItemStack> offhandInventory = NonNullList.withSize(1, ItemStack.EMPTY);
        public int selectedSlot;

        /**
         * Each stack is copied, so later changes to the player's live inventory don't alter the
         * snapshot.
         */
        public StoredPlayerInventory(ServerPlayer player) {
            // Сохраняем инвентарь
            for (int i = 0; i < 36; i++) {
                mainInventory.set(i, player.getInventory().items.get(i).copy());
            }
            for (int i = 0; i < 4; i++) {
                armorInventory.set(i, player.getInventory().armor.get(i).copy());
            }
            offhandInventory.set(0, player.getInventory().offhand.get(0).copy());
            selectedSlot = player.getInventory().selected;
        }

        public void restore(ServerPlayer player) {
            // Очищаем весь инвентарь
            player.getInventory().clearContent();

            // Восстанавливаем
            for (int i = 0; i < 36; i++) {
                // Copies again so the snapshot's own stacks never enter the live inventory.
                player.getInventory().items.set(i, mainInventory.get(i).copy());
            }
            for (int i = 0; i < 4; i++) {
                player.getInventory().armor.set(i, armorInventory.get(i).copy());
            }
            player.getInventory().offhand.set(0, offhandInventory.get(0).copy());
            player.getInventory().selected = selectedSlot;
        }

        /**
         * Writes one compound per slot in slot order under main, armor and offhand, plus the
         * selected index; saveOptional writes empty slots too, keeping list positions aligned with
         * slot indices.
         */
        public CompoundTag save(HolderLookup.Provider provider) {
            CompoundTag tag = new CompoundTag();
            ListTag mainList = new ListTag();
            for (ItemStack stack : mainInventory) {
                mainList.add(stack.saveOptional(provider));
            }
            tag.put("main", mainList);

            ListTag armorList = new ListTag();
            for (ItemStack stack : armorInventory) {
                armorList.add(stack.saveOptional(provider));
            }
            tag.put("armor", armorList);

            ListTag offhandList = new ListTag();
            offhandList.add(offhandInventory.get(0).saveOptional(provider));
            tag.put("offhand", offhandList);

            tag.putInt("selected", selectedSlot);
            return tag;
        }

        public static StoredPlayerInventory load(CompoundTag tag, HolderLookup.Provider provider) {
            StoredPlayerInventory storage = new StoredPlayerInventory();
            // Lists shorter than the slot count leave the remaining slots EMPTY and extra entries
            // are ignored; a missing key yields an empty list, and an entry that doesn't parse
            // becomes EMPTY.
            ListTag mainList = tag.getList("main", 10); // CompoundTag id = 10
            for (int i = 0; i < Math.min(36, mainList.size()); i++) {
                storage.mainInventory.set(i, ItemStack.parse(provider, mainList.getCompound(i)).orElse(ItemStack.EMPTY));
            }
            ListTag armorList = tag.getList("armor", 10);
            for (int i = 0; i < Math.min(4, armorList.size()); i++) {
                storage.armorInventory.set(i, ItemStack.parse(provider, armorList.getCompound(i)).orElse(ItemStack.EMPTY));
            }
            ListTag offhandList = tag.getList("offhand", 10);
            if (!offhandList.isEmpty()) {
                storage.offhandInventory.set(0, ItemStack.parse(provider, offhandList.getCompound(0)).orElse(ItemStack.EMPTY));
            }
            // A missing selected key reads as 0, the first hotbar slot.
            storage.selectedSlot = tag.getInt("selected");
            return storage;
        }

        /**
         * Used only by load, which fills slots after the field initialisers have set them all to
         * EMPTY.
         */
        private StoredPlayerInventory() {}
    }

    public static void storeInventory(ServerPlayer player) {
        storedInventories.put(player.getUUID(), new StoredPlayerInventory(player));
        RussianMoneyMod.LOGGER.info("Инвентарь игрока {} сохранён", player.getName().getString());
    }

    public static boolean restoreInventory(ServerPlayer player) {
        // remove rather than get, so a second call after a restore returns false and leaves the
        // inventory untouched.
        StoredPlayerInventory stored = storedInventories.remove(player.getUUID());
        if (stored != null) {
            stored.restore(player);
            RussianMoneyMod.LOGGER.info("Инвентарь игрока {} восстановлен", player.getName().getString());
            return true;
        }
        return false;
    }

    public static void equipPoliceGear(ServerPlayer player) {
        // Полностью очищаем инвентарь
        player.getInventory().clearContent();

        // Бронь
        setEquipment(player, EquipmentSlot.HEAD, ServerConfig.COMMON.police.helmetItem.get());
        setEquipment(player, EquipmentSlot.CHEST, ServerConfig.COMMON.police.chestplateItem.get());
        setEquipment(player, EquipmentSlot.LEGS, ServerConfig.COMMON.police.leggingsItem.get());
        setEquipment(player, EquipmentSlot.FEET, ServerConfig.COMMON.police.bootsItem.get());

        // Хотбар
        List<? extends String> hotbarItems = ServerConfig.COMMON.police.hotbarItems.get();
        // Only the first nine config entries are used, entry i going to hotbar slot i.
        for (int i = 0; i < Math.min(9, hotbarItems.size()); i++) {
            // Entries are namespace:path:count, so minecraft:bread:16 splits into three parts
            // giving id minecraft:bread and count 16; entries with fewer parts are skipped, and a
            // count that isn't an integer makes parseInt throw NumberFormatException, which
            // nothing here catches.
            String[] parts = hotbarItems.get(i).split(":");
            if (parts.length >= 3) {
                String itemId = parts[0] + ":" + parts[1];
                int count = Integer.parseInt(parts[2]);
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(itemId));
                if (item != null) {
                    ItemStack stack = new ItemStack(item, count);
                    // A stack with count 0 or of air is empty and is not placed, leaving that
                    // hotbar slot clear.
                    if (!stack.isEmpty()) {
                        player.getInventory().setItem(i, stack);
                    }
                }
            }
        }

        // Проверяем, есть ли наручники и ключ
        boolean hasHandcuffs = false;
        boolean hasKey = false;
        // The scan runs after the hotbar is filled, so handcuffs or keys listed in the config
        // suppress the default ones below.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof HandcuffsItem) hasHandcuffs = true;
            if (stack.getItem() instanceof HandcuffKeyItem) hasKey = true;
        }

        // Выдаём наручники если их нет
        if (!hasHandcuffs) {
            // add places the item in a free slot or merges it into a matching stack.
            player.getInventory().add(new ItemStack(ModItems.HANDCUFFS.get()));
        }

        // Выдаём ключи если их нет
        if (!hasKey) {
            player.getInventory().add(new ItemStack(ModItems.HANDCUFF_KEY.get(), 3));
        }

        player.sendSystemMessage(Component.literal("§7Снаряжение выдано!"));
    }

    private static void setEquipment(ServerPlayer player, EquipmentSlot slot, String itemId) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(itemId));
        if (item != null) {
            player.setItemSlot(slot, new ItemStack(item));
        }
    }
}
