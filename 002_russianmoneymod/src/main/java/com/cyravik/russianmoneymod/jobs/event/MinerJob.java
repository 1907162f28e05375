/*
 * Runs the miner shift. A villager with the miner tag toggles a shift flag in the player's
 * persistent data, and ending the shift sells every mined resource item the player carries and
 * deposits the sum to the bank. While on shift, addEarnings keeps a running earned amount and a
 * count of broken blocks, which the end-of-shift message reports. isOnShift lets other handlers
 * gate their actions on the flag.
 */
package com.cyravik.russianmoneymod.jobs.event;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.item.MinedResourceItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class MinerJob {

    /**
     * MinerBreakHandler reads this through isOnShift; a missing key reads as false, so a new
     * player starts off shift.
     */
    public static final String HAS_JOB_TAG = "rm_has_miner_job";
    public static final String EARNED_TAG = "rm_miner_earned";
    public static final String BLOCKS_TAG = "rm_miner_blocks";

    @SubscribeEvent
    public static void onNpcInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Villager npc)) return;
        if (!npc.getTags().contains("russianmoney_miner")) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();

        if (data.getBoolean(HAS_JOB_TAG)) {
            // END SHIFT
            int blocks = data.getInt(BLOCKS_TAG);
            int totalEarned = 0;

            // Sell all mined resource items in inventory
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && stack.getItem() instanceof MinedResourceItem minedItem) {
                    int price = minedItem.getSellPrice();
                    totalEarned += price * stack.getCount();
                    stack.setCount(0);
                }
            }

            data.putBoolean(HAS_JOB_TAG, false);
            // The payout comes from the items sold, not from EARNED_TAG, which is simply zeroed
            // along with the count.
            data.putInt(EARNED_TAG, 0);
            data.putInt(BLOCKS_TAG, 0);

            if (totalEarned > 0) {
                // The money goes to the bank balance rather than into the inventory.
                EconomyUtils.depositToBank(player, totalEarned);
                player.sendSystemMessage(Component.literal(
                        "§e✦ §lСмена шахтёра завершена!\n" +
                        "§7   Добыто блоков: §f" + blocks + "\n" +
                        "§7   Продажа руды: §a" + totalEarned + "₽\n" +
                        "§7   §lДеньги зачислены на счёт: §6" + totalEarned + "₽"
                ));
            } else {
                player.sendSystemMessage(Component.literal(
                        "§7Смена завершена. У вас нет руды для продажи."));
            }
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1f, 1f);

        } else {
            // START SHIFT
            data.putBoolean(HAS_JOB_TAG, true);
            // Zeroing both counters at the start keeps values from an earlier shift out of this
            // one.
            data.putInt(EARNED_TAG, 0);
            data.putInt(BLOCKS_TAG, 0);
            player.sendSystemMessage(Component.literal(
                    "§a✦ §lСмена шахтёра начата!\n" +
                    "§7   Ломайте блоки в шахте, руда будет складываться в инвентарь.\n" +
                    "§7   Вернитесь к бригадиру, чтобы продать руду и завершить смену."));
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1f, 1f);
        }
    }

    /**
     * Each call counts one block and adds the amount: earned 30 over 2 blocks, then addEarnings(p,
     * 15), gives 45 over 3.
     */
    public static void addEarnings(ServerPlayer player, int amount) {
        CompoundTag data = player.getPersistentData();
        int current = data.getInt(EARNED_TAG);
        int blocks = data.getInt(BLOCKS_TAG) + 1;
        data.putInt(EARNED_TAG, current + amount);
        data.putInt(BLOCKS_TAG, blocks);
    }

    public static boolean isOnShift(ServerPlayer player) {
        return player.getPersistentData().getBoolean(HAS_JOB_TAG);
    }
}
