/*
 * Right-clicking the wallet asks the server to open a WalletMenu built on the player's inventory;
 * the held stack is never changed.
 */
package com.cyravik.russianmoneymod.wallet.item;

import com.cyravik.russianmoneymod.wallet.gui.WalletMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Кошелёк: ПКМ открывает окно с суммой наличных в инвентаре.
 */
public class WalletItem extends Item {

    public WalletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Menus are opened by the server, which then tells the client to show WalletScreen.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // The factory gets the server player's inventory, so the sum in WalletMenu is counted
            // from server data.
            sp.openMenu(new SimpleMenuProvider((id, inv, p) -> new WalletMenu(id, inv),
                    Component.literal("Кошелёк")));
        }

        // sidedSuccess gives SUCCESS on the client, which swings the hand, and CONSUME on the
        // server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
