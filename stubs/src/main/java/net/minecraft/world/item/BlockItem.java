// Stand-in for net.minecraft.world.item.BlockItem (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block; making one links the block to it (Block.asItem()). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** A block item is named after its block. */
    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
