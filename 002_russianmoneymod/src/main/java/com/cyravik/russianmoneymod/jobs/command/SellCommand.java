/*
 * Registers /sell, which turns every mined-resource item in the player's inventory into bank
 * money, but only while MinerJob reports the player is on a miner shift. The command checks the
 * shift, walks every inventory slot summing count × getSellPrice() for MinedResourceItem stacks
 * while emptying them, then deposits the total through EconomyUtils once and reports the result.
 */
package com.cyravik.russianmoneymod.jobs.command;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.event.MinerJob;
import com.cyravik.russianmoneymod.jobs.item.MinedResourceItem;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Команда /sell — продажа всех добытых ресурсов шахтёра.
 *
 * Как работает:
 *   1. Проверяет смену: если игрок не на смене шахтёра — отказ
 *   2. Проходит по всему инвентарю игрока
 *   3. Каждый предмет, который является MinedResourceItem, продаётся по цене getSellPrice()
 *   4. Деньги зачисляются на банковский счёт игрока
 */
public class SellCommand {

    /**
     * No permission requirement is attached, so any player may run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("sell")
            .executes(ctx -> {
                // Throws when the source is not a player, such as the console or a command block,
                // and Brigadier turns that into an error message.
                ServerPlayer player = ctx.getSource().getPlayerOrException();

                // Checked before the loop, so a player who is off shift keeps all items and gets 0
                // back.
                if (!MinerJob.isOnShift(player)) {
                    player.sendSystemMessage(Component.literal(
                        "§c✖ Вы не на смене шахтёра.\n" +
                        "§7   Начните смену у §fБригадира шахтёров§7, потом вернитесь к нему же для продажи."
                    ));
                    return 0;
                }

                int totalSold = 0; // кол-во проданных предметов
                int totalEarned = 0; // сколько денег заработали

                // getContainerSize spans every slot of the player inventory, not only the hotbar.
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    ItemStack stack = player.getInventory().getItem(i);
                    // Empty slots hold an empty stack whose item is not a MinedResourceItem, so
                    // they are skipped.
                    Item item = stack.getItem();

                    // Продаём только MinedResourceItem
                    if (item instanceof MinedResourceItem minedItem) {
                        // For example 64 items with a sell price of 5 earn 320.
                        int price = minedItem.getSellPrice() * stack.getCount(); // цена × кол-во
                        totalEarned += price;
                        totalSold += stack.getCount();
                        // Setting the count to 0 empties the stack in place, removing it from the
                        // slot without a separate remove call.
                        stack.setCount(0); // убираем из инвентаря
                    }
                }

                // The deposit happens once, after the loop, and only if at least one item was
                // sold.
                if (totalSold > 0) {
                    EconomyUtils.depositToBank(player, totalEarned);
                    player.sendSystemMessage(Component.literal(
                        "§a✓ Продано §e" + totalSold + " §aресурсов на §6" + totalEarned + "₽\n" +
                        "§7   Деньги зачислены на банковский счёт."
                    ));
                } else {
                    player.sendSystemMessage(Component.literal(
                        "§c✖ У вас нет добытых ресурсов для продажи."
                    ));
                }
                // Returns 1 even when nothing was sold; only the off-shift case returns 0.
                return 1;
            })
        );
    }
}
