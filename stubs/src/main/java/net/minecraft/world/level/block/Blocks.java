// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks the host and mod name, each registered as minecraft:<id> in BuiltInRegistries.BLOCK. */
public class Blocks {
    /** What every position of a level holds until something is placed there. */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noLootTable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()
            .mapColor(MapColor.STONE).requiresCorrectToolForDrops().strength(1.5f, 6.0f)));

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(path), block);
        return block;
    }
}
