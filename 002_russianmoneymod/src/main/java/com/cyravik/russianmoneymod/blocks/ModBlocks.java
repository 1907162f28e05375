/*
 * Registers the mod's custom blocks, and a BlockItem for each, through two NeoForge deferred
 * registers in the "russianmoneymod" namespace. Each block is built lazily by its supplier. Each
 * item supplier calls the matching block supplier's get() inside its own lambda, so the item is
 * tied to the exact registered block instance. A block and its item share a registry name, which
 * pairs them by id. Nothing is created until both registers are attached to the mod event bus and
 * the registry events fire.
 */
package com.cyravik.russianmoneymod.blocks;

import com.cyravik.russianmoneymod.bank.block.ATMBlock;
import com.cyravik.russianmoneymod.jail.block.PrisonDoorBlock;
import com.cyravik.russianmoneymod.jail.block.PrisonWallBlock;
import com.cyravik.russianmoneymod.jobs.block.MiningSpotBlock;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlocks {
    /**
     * Blocks and items need separate registers because each DeferredRegister targets a single
     * registry. Both use the same mod id, so a block and its item end up with matching ids.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "russianmoneymod");
    public static final DeferredRegister<Item> BLOCK_ITEMS = DeferredRegister.create(Registries.ITEM, "russianmoneymod");

    /**
     * A destroy time of -1 makes the block unbreakable in survival, and 3,600,000 is bedrock's
     * explosion resistance. noLootTable means it drops nothing. noOcclusion stops it from hiding
     * the faces of neighbouring blocks. The ATM and prison blocks reuse the same strength and
     * no-loot settings.
     */
    public static final Supplier<Block> LOADER_START = BLOCKS.register("loader_start", () ->
            new ModBlockDescriptions.LoaderStartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    /**
     * The item lambda only runs after blocks are registered, so LOADER_START.get() returns the
     * live block. Calling get() eagerly at class load, before registration, would fail.
     */
    public static final Supplier<Item> LOADER_START_ITEM = BLOCK_ITEMS.register("loader_start", () ->
            new BlockItem(LOADER_START.get(), new Item.Properties()));

    public static final Supplier<Block> LOADER_END = BLOCKS.register("loader_end", () ->
            new ModBlockDescriptions.LoaderEndBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));
    public static final Supplier<Item> LOADER_END_ITEM = BLOCK_ITEMS.register("loader_end", () ->
            new BlockItem(LOADER_END.get(), new Item.Properties()));

    /**
     * Unlike the loaders, the ATM does not set requiresCorrectToolForDrops. With -1 hardness and
     * no loot table it still cannot be broken and drops nothing.
     */
    public static final Supplier<Block> ATM = BLOCKS.register("atm", () ->
            new ATMBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .noOcclusion()));
    public static final Supplier<Item> ATM_ITEM = BLOCK_ITEMS.register("atm", () ->
            new BlockItem(ATM.get(), new Item.Properties()));

    /**
     * The prison wall is the only block here with stone map colour and sound. It keeps occlusion,
     * so faces of adjacent blocks are culled against it.
     */
    public static final Supplier<Block> PRISON_WALL = BLOCKS.register("prison_wall", () ->
            new PrisonWallBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .sound(SoundType.STONE)
                    .strength(-1.0f, 3_600_000f)
                    .noLootTable()
                    .requiresCorrectToolForDrops()));
    public static final Supplier<Item> PRISON_WALL_ITEM = BLOCK_ITEMS.register("prison_wall", () ->
            new BlockItem(PRISON_WALL.get(), new Item.Properties()));

    public static final Supplier<Block> PRISON_DOOR = BLOCKS.register("prison_door", () ->
            new PrisonDoorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .sound(SoundType.METAL)
                    .strength(-1.0f, 3_600_000f)
                    .noOcclusion()
                    .noLootTable()));
    public static final Supplier<Item> PRISON_DOOR_ITEM = BLOCK_ITEMS.register("prison_door", () ->
            new BlockItem(PRISON_DOOR.get(), new Item.Properties()));

    /**
     * Mining spots are built from the ore type alone and no properties are passed here, so their
     * hardness, sound and drops come from inside MiningSpotBlock. There is one registered block
     * per ore: iron, gold and diamond.
     */
    public static final Supplier<Block> MINING_SPOT_IRON = BLOCKS.register("mining_spot_iron", () ->
            new MiningSpotBlock(MiningSpotBlock.OreType.IRON));
    public static final Supplier<Item> MINING_SPOT_IRON_ITEM = BLOCK_ITEMS.register("mining_spot_iron", () ->
            new BlockItem(MINING_SPOT_IRON.get(), new Item.Properties()));

    public static final Supplier<Block> MINING_SPOT_GOLD = BLOCKS.register("mining_spot_gold", () ->
            new MiningSpotBlock(MiningSpotBlock.OreType.GOLD));
    public static final Supplier<Item> MINING_SPOT_GOLD_ITEM = BLOCK_ITEMS.register("mining_spot_gold", () ->
            new BlockItem(MINING_SPOT_GOLD.get(), new Item.Properties()));

    public static final Supplier<Block> MINING_SPOT_DIAMOND = BLOCKS.register("mining_spot_diamond", () ->
            new MiningSpotBlock(MiningSpotBlock.OreType.DIAMOND));
    public static final Supplier<Item> MINING_SPOT_DIAMOND_ITEM = BLOCK_ITEMS.register("mining_spot_diamond", () ->
            new BlockItem(MINING_SPOT_DIAMOND.get(), new Item.Properties()));

    /**
     * This is the same supplier object as MINING_SPOT_IRON, so older references get the iron
     * mining spot and no extra block is registered.
     */
    @Deprecated
    public static final Supplier<Block> MINING_SPOT = MINING_SPOT_IRON;
}
