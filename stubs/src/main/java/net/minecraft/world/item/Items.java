// Stand-in for net.minecraft.world.item.Items (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod names (in code or config defaults), each registered as minecraft:<id> in BuiltInRegistries.ITEM. */
public class Items {
    public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    /**
     * Unlike the game, where tools and armour also carry durability and their tool or armour
     * stats, these items get only a stack size of 1.
     */
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_HOE = register("iron_hoe", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LEATHER_HELMET = register("leather_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item LEATHER_BOOTS = register("leather_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(new Item.Properties().stacksTo(1)));
    /** Named by the police gear config's default hotbar ("minecraft:wooden_sword:1"). */
    public static final Item WOODEN_SWORD = register("wooden_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WRITTEN_BOOK = register("written_book", new Item(new Item.Properties().stacksTo(16)));

    private static Item register(String path, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item);
        return item;
    }
}
