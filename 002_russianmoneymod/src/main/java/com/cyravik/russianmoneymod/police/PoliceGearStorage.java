/*
 * Copies a player's inventory into memory, swaps it for a police kit taken from config, and later
 * puts the copy back. StoredPlayerInventory holds copies of the 36 main, 4 armor and 1 offhand
 * slots plus the selected hotbar slot, and converts to and from NBT. storeInventory keeps one copy
 * per player UUID, replacing any earlier one. restoreInventory removes the copy as it applies it,
 * so each copy is restored once. storeInventory must run before equipPoliceGear, because equipping
 * clears the inventory.
 */
package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.PoliceConfig;
import com.cyravik.russianmoneymod.item.HandcuffKeyItem;
import com.cyravik.russianmoneymod.item.HandcuffsItem;
import com.cyravik.russianmoneymod.item.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class PoliceGearStorage {
    
    /**
     * One snapshot per player UUID; storing again for the same player overwrites the earlier
     * snapshot.
     */
    private static final Map<UUID, StoredPlayerInventory> storedInventories = new HashMap<>();
    
    public static class StoredPlayerInventory {
        public final NonNullList<ItemStack> mainInventory;
        public final NonNullList<ItemStack> armorInventory;
        public final NonNullList<ItemStack> offhandInventory;
        public int selectedSlot;
        
        /**
         * Every stack is copied, so later changes to the live inventory do not alter the snapshot.
         */
        public StoredPlayerInventory(ServerPlayer player) {
            this.mainInventory = NonNullList.m_122780_(36, ItemStack.f_41583_);
            this.armorInventory = NonNullList.m_122780_(4, ItemStack.f_41583_);
            this.offhandInventory = NonNullList.m_122780_(1, ItemStack.f_41583_);
            
            for (int i = 0; i < 36; i++) {
                mainInventory.set(i, player.m_150109_().f_35974_.get(i).m_41777_());
            }
            for (int i = 0; i < 4; i++) {
                armorInventory.set(i, player.m_150109_().f_35975_.get(i).m_41777_());
            }
            offhandInventory.set(0, player.m_150109_().f_35976_.get(0).m_41777_());
            selectedSlot = player.m_150109_().f_35977_;
        }
        
        /**
         * Stored stacks are copied again on the way back, so the snapshot never shares stack
         * objects with the live inventory.
         */
        public void restore(ServerPlayer player) {
            player.m_150109_().m_6211_();
            for (int i = 0; i < 36; i++) {
                player.m_150109_().f_35974_.set(i, mainInventory.get(i).m_41777_());
            }
            for (int i = 0; i < 4; i++) {
                player.m_150109_().f_35975_.set(i, armorInventory.get(i).m_41777_());
            }
            player.m_150109_().f_35976_.set(0, offhandInventory.get(0).m_41777_());
            player.m_150109_().f_35977_ = selectedSlot;
        }
        
        /**
         * Empty slots are written too, so each list keeps slot positions and load can put entries
         * back by index.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            ListTag mainList = new ListTag();
            for (ItemStack stack : mainInventory) {
                mainList.add(stack.m_41739_(new CompoundTag()));
            }
            tag.m_128365_("main", mainList);
            
            ListTag armorList = new ListTag();
            for (ItemStack stack : armorInventory) {
                armorList.add(stack.m_41739_(new CompoundTag()));
            }
            tag.m_128365_("armor", armorList);
            
            ListTag offhandList = new ListTag();
            offhandList.add(offhandInventory.get(0).m_41739_(new CompoundTag()));
            tag.m_128365_("offhand", offhandList);
            
            tag.m_128405_("selected", selectedSlot);
            return tag;
        }
        
        /**
         * Type 10 asks for lists of compound tags. A missing or differently typed list reads as
         * empty and leaves those slots empty. Entries past 36 or 4 are ignored, and a missing
         * "selected" reads as 0.
         */
        public static StoredPlayerInventory load(CompoundTag tag) {
            StoredPlayerInventory storage = new StoredPlayerInventory();
            
            ListTag mainList = tag.m_128437_("main", 10);
            for (int i = 0; i < Math.min(36, mainList.size()); i++) {
                storage.mainInventory.set(i, ItemStack.m_41712_(mainList.m_128728_(i)));
            }
            
            ListTag armorList = tag.m_128437_("armor", 10);
            for (int i = 0; i < Math.min(4, armorList.size()); i++) {
                storage.armorInventory.set(i, ItemStack.m_41712_(armorList.m_128728_(i)));
            }
            
            ListTag offhandList = tag.m_128437_("offhand", 10);
            if (offhandList.size() > 0) {
                storage.offhandInventory.set(0, ItemStack.m_41712_(offhandList.m_128728_(0)));
            }
            
            storage.selectedSlot = tag.m_128451_("selected");
            return storage;
        }
        
        /**
         * Used only by load; all slots start empty and the selected slot starts at 0.
         */
        private StoredPlayerInventory() {
            this.mainInventory = NonNullList.m_122780_(36, ItemStack.f_41583_);
            this.armorInventory = NonNullList.m_122780_(4, ItemStack.f_41583_);
            this.offhandInventory = NonNullList.m_122780_(1, ItemStack.f_41583_);
        }
    }
    
    public static void storeInventory(ServerPlayer player) {
        storedInventories.put(player.m_20148_(), new StoredPlayerInventory(player));
        RussianMoneyMod.LOGGER.info("Инвентарь игрока {} сохранён", player.m_7755_().getString());
    }
    
    /**
     * Returns false and leaves the inventory untouched when no snapshot exists for this player.
     */
    public static boolean restoreInventory(ServerPlayer player) {
        StoredPlayerInventory stored = storedInventories.remove(player.m_20148_());
        if (stored != null) {
            stored.restore(player);
            RussianMoneyMod.LOGGER.info("Инвентарь игрока {} восстановлен", player.m_7755_().getString());
            return true;
        }
        return false;
    }
    
    public static void equipPoliceGear(ServerPlayer player) {
        // Clearing also removes armor and offhand items before the kit goes on, so without a prior
        // storeInventory they are lost.
        player.m_150109_().m_6211_();
        
        setEquipment(player, EquipmentSlot.HEAD, PoliceConfig.CONFIG.HELMET_ITEM.get());
        setEquipment(player, EquipmentSlot.CHEST, PoliceConfig.CONFIG.CHESTPLATE_ITEM.get());
        setEquipment(player, EquipmentSlot.LEGS, PoliceConfig.CONFIG.LEGGINGS_ITEM.get());
        setEquipment(player, EquipmentSlot.FEET, PoliceConfig.CONFIG.BOOTS_ITEM.get());
        
        List<? extends String> hotbarItems = PoliceConfig.CONFIG.HOTBAR_ITEMS.get();
        // Only the first nine entries are used, and each goes into the hotbar slot with its index.
        // An entry must read "namespace:item:count"; for example, "minecraft:bread:16" puts 16
        // bread in that slot. Entries with fewer than three parts are skipped, and a count that is
        // not a number throws NumberFormatException.
        for (int i = 0; i < Math.min(9, hotbarItems.size()); i++) {
            String itemId = hotbarItems.get(i);
            String[] parts = itemId.split(":");
            if (parts.length >= 3) {
                String modId = parts[0];
                String itemName = parts[1];
                int count = Integer.parseInt(parts[2]);
                
                String fullItemId = modId + ":" + itemName;
                ItemStack stack = new ItemStack((ItemLike) ForgeRegistries.ITEMS.getValue(new ResourceLocation(fullItemId)), count);
                // A stack that comes out empty, such as one with count 0, is not placed, and that
                // slot stays cleared.
                if (!stack.m_41619_()) {
                    player.m_150109_().m_6836_(i, stack);
                }
            }
        }
        
        boolean hasHandcuffs = false;
        boolean hasKey = false;
        
        // Scans the main list after the hotbar kit is placed, so handcuffs or keys already given
        // by config are not added twice.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof HandcuffsItem) hasHandcuffs = true;
            if (stack.m_41720_() instanceof HandcuffKeyItem) hasKey = true;
        }
        
        if (!hasHandcuffs) {
            player.m_150109_().m_36054_(new ItemStack((ItemLike) ModItems.HANDCUFFS.get()));
        }
        if (!hasKey) {
            // Three keys are added when none were in the configured kit.
            player.m_150109_().m_36054_(new ItemStack((ItemLike) ModItems.HANDCUFF_KEY.get(), 3));
        }
        
        player.m_213846_(Component.m_237113_("§7Снаряжение выдано!"));
    }
    
    private static void setEquipment(ServerPlayer player, EquipmentSlot slot, String itemId) {
        // Each piece replaces whatever the slot holds; an id that resolves to an empty stack
        // leaves the slot as the clear left it.
        ItemStack stack = new ItemStack((ItemLike) ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId)));
        if (!stack.m_41619_()) {
            player.m_8061_(slot, stack);
        }
    }
}
