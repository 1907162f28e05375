package com.cyravik.russianmoneymod.wallet.gui;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.core.util.ModMenuTypes;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The wallet window: no slots, it only shows how much cash the player carries. The sum is read
 * from whichever side's inventory the menu was built with, so on the client it uses the synced
 * inventory.
 */
public class WalletMenu extends AbstractContainerMenu {
    private final Player player;

    public WalletMenu(int id, Inventory inv) {
        super(ModMenuTypes.WALLET_MENU.get(), id);
        this.player = inv.player;
    }

    /**
     * Value × count of every banknote in the inventory, over the same slots EconomyUtils spends
     * from. Non-money items count as 0.
     */
    public int getTotalRubles() {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                total += EconomyUtils.getValue(stack) * stack.getCount();
            }
        }
        return total;
    }

    /**
     * There are no slots to move anything between.
     */
    @Override
    public ItemStack quickMoveStack(Player p, int idx) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player p) { return true; }
}
