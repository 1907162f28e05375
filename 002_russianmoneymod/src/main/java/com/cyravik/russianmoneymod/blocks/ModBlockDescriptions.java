package com.cyravik.russianmoneymod.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Block classes registered in ModBlocks that have no behaviour of their own. The loader blocks are
 * told apart by LoaderJob with state.is(...), so each needs only its own registered instance.
 */
public class ModBlockDescriptions {

    /**
     * [СТАРТ] грузчика: ПКМ на смене выдаёт ящик (LoaderJob.onStartBlockClick).
     */
    public static class LoaderStartBlock extends Block {
        public LoaderStartBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    /**
     * [ФИНИШ] грузчика: ПКМ со своим ящиком сдаёт его и платит (LoaderJob.onEndBlockClick).
     */
    public static class LoaderEndBlock extends Block {
        public LoaderEndBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }
}
