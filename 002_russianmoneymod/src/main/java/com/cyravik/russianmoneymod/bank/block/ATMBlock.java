package com.cyravik.russianmoneymod.bank.block;

import com.cyravik.russianmoneymod.bank.gui.ATMMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Банкомат: ПКМ открывает ATMMenu (слот для карты, внести / снять наличные).
 */
public class ATMBlock extends Block {

    public ATMBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Only this is overridden: the default useItemOn passes to the block interaction, so a player
     * holding an item (cash, the card) reaches here too. Sneaking with an item skips block use,
     * as for any block.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new ATMMenu(id, inv),
                    Component.literal("Банкомат")));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
