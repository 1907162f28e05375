/*
 * Runs a box-carrying job. Talking to a villager tagged JOB_TAG toggles a shift stored in the
 * player's persistent data. During a shift, right-clicking a LOADER_START block gives a marked box
 * and applies an effect. Right-clicking a LOADER_END block with that box consumes it and adds the
 * configured reward to "rm_earned_money", which is paid out when the shift is ended at the
 * villager. activeCargos links each player to the box they were given, and the pickup and
 * empty-click handlers refuse boxes that belong to others or would be thrown away.
 */
package com.cyravik.russianmoneymod.jobs;

import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.config.JobsConfig;
import com.cyravik.russianmoneymod.economy.EconomyUtils;
import com.cyravik.russianmoneymod.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LoaderJob {
    private static final String JOB_TAG = "russianmoney_loader";
    private static final String HAS_JOB_TAG = "rm_has_loader_job";
    private static final String CARGO_TAG = "russianmoney_cargo";
    /**
     * Held in memory only, so it is empty after a restart, and isOurCargo then falls back to the
     * LoaderUUID tag. An entry is replaced with each new box and removed only when a shift ends.
     */
    private static final Map<UUID, ItemStack> activeCargos = new HashMap<>();

    /**
     * The class has no bus annotation, so its handlers fire only after this has been called.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.register(LoaderJob.class);
    }

    @SubscribeEvent
    public static void onNpcInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Villager villager)) return;
        if (!villager.m_19880_().contains(JOB_TAG)) return;

        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();

        // A second talk ends the shift: pays the stored total, clears the flag and total, removes
        // the effect and takes away and forgets the box.
        if (data.m_128471_(HAS_JOB_TAG)) {
            int earned = data.m_128451_("rm_earned_money");

            if (earned > 0) {
                EconomyUtils.giveMoneyItems(player, earned);
                player.m_213846_(Component.m_237113_("§a✓ Смена завершена! +§6" + earned + "₽"));
                player.m_5661_(Component.m_237113_("§a✓ Заработано: §6" + earned + "₽"), true);
            } else {
                player.m_213846_(Component.m_237113_("§7Смена завершена"));
                player.m_5661_(Component.m_237113_("§7Смена завершена"), true);
            }

            data.m_128379_(HAS_JOB_TAG, false);
            data.m_128405_("rm_earned_money", 0);

            player.m_21195_(MobEffects.f_19597_);

            // Every slot holding any marked box is emptied, not only the player's own. The map
            // entry is then dropped, so the old box no longer matches later checks.
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                if (isCargo(player.m_150109_().m_8020_(i))) player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
            activeCargos.remove(player.m_20148_());
        } else {
            data.m_128379_(HAS_JOB_TAG, true);
            data.m_128405_("rm_earned_money", 0);

            player.m_5661_(Component.m_237113_("§a✓ Работа начата! §7→ §fВозьми ящик на §c[СТАРТ]"), true);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12509_, SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    @SubscribeEvent
    public static void onStartBlockClick(PlayerInteractEvent.RightClickBlock event) {
        // Both block handlers see every right-click on a block and return unless the block is
        // theirs, so they never act on the same click.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(HAS_JOB_TAG)) return;

        if (!player.m_9236_().m_8055_(event.getPos()).m_60713_(ModBlocks.LOADER_START.get())) return;

        // One box at a time: any marked box anywhere on the player blocks a new one. Cancelling
        // the event stops the click from going any further.
        if (playerHasAnyCargo(player)) {
            player.m_5661_(Component.m_237113_("§c✖ У тебя уже есть ящик! Сначала отнеси его на финиш"), true);
            event.setCanceled(true);
            return;
        }

        if (!player.m_21205_().m_41619_() && !isCargo(player.m_21205_())) {
            player.m_5661_(Component.m_237113_("§c✖ Освободи руки для работы!"), true);
            event.setCanceled(true);
            return;
        }

        ItemStack cargo = new ItemStack(ModItems.CARGO_BOX.get());
        cargo.m_41784_().m_128379_(CARGO_TAG, true);
        cargo.m_41714_(Component.m_237113_("§6§lГруз"));

        CompoundTag tag = cargo.m_41784_();
        // LoaderUUID ties the box to this player for the fallback in isOurCargo. The entry in
        // activeCargos is what the pickup and delivery checks compare against.
        tag.m_128362_("LoaderUUID", player.m_20148_());
        tag.m_128356_("PickupTime", System.currentTimeMillis());

        player.m_21008_(event.getHand(), cargo);
        activeCargos.put(player.m_20148_(), cargo.m_41777_());

        // With a duration of Integer.MAX_VALUE, the effect lasts until it is removed on delivery
        // or at shift end; its level comes from JobsConfig.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Integer.MAX_VALUE,
                JobsConfig.Loader.SLOWNESS_LEVEL.get(), false, false, false));

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_5661_(Component.m_237113_("§a✓ Ящик взят! §7→ §cНеси на финиш"), true);

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEndBlockClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(HAS_JOB_TAG)) return;

        if (!player.m_9236_().m_8055_(event.getPos()).m_60713_(ModBlocks.LOADER_END.get())) return;

        ItemStack held = player.m_21205_();

        // Only the held stack counts, and it must pass isOurCargo. Anything else returns without
        // cancelling, so the click goes on as usual.
        if (isOurCargo(player, held)) {
            held.m_41774_(1);

            int reward = JobsConfig.Loader.REWARD_PER_BOX.get();
            // Example: with REWARD_PER_BOX at 50 and 100 already earned, the total becomes 150,
            // paid only when the shift ends.
            int total = data.m_128451_("rm_earned_money") + reward;
            data.m_128405_("rm_earned_money", total);

            // The effect is lifted only when no marked box remains anywhere on the player.
            if (!playerHasAnyCargo(player)) {
                player.m_21195_(MobEffects.f_19597_);
            }

            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§a✓ +" + reward + "₽ §7| Всего: §e" + total + "₽"), true);

            event.setCanceled(true);
        }
        return;
    }

    /**
     * HIGHEST priority cancels the pickup before lower-priority handlers see it. A marked box is
     * refused unless it matches the entry stored for the player picking it up.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack picked = event.getItem().m_32055_();
        if (isCargo(picked)) {
            ItemStack original = activeCargos.get(player.m_20148_());
            // Ящик, выданный другому грузчику, подобрать нельзя
            if (original == null || !ItemStack.m_150942_(picked, original)) {

                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("§c✖ Чужой ящик!"), true);
            }
        }
    }
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // carryingCargo holds whenever any marked box is in the inventory or either hand
            // stack.
            if (carryingCargo(player)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("§c✖ Нельзя выбросить ящик!"), true);
            }
        }
    }

    public static boolean isCarryingCargo(ServerPlayer player) {
        return carryingCargo(player);
    }

    /**
     * A stack counts as marked only if it is the CARGO_BOX item and has CARGO_TAG true in its tag;
     * a plain CARGO_BOX is ignored everywhere here.
     */
    private static boolean isCargo(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(ModItems.CARGO_BOX.get()) &&
                stack.m_41783_() != null && stack.m_41783_().m_128471_(CARGO_TAG);
    }

    /**
     * The stack size must be exactly 1, so two boxes merged into one stack are not accepted for
     * delivery.
     */
    private static boolean isOurCargo(ServerPlayer player, ItemStack stack) {
        if (!isCargo(stack)) return false;
        ItemStack original = activeCargos.get(player.m_20148_());
        // Item and tag must match the stored copy, so another player's box never passes; with no
        // stored copy (after a restart) the owner UUID in the tag is checked instead.
        return (original != null ? ItemStack.m_150942_(stack, original)
                : stack.m_41783_().m_128403_("LoaderUUID") && player.m_20148_().equals(stack.m_41783_().m_128342_("LoaderUUID")))
                && stack.m_41613_() == 1;
    }

    /**
     * Scans the f_35974_ list, then the stacks from m_21205_ and m_21206_, and returns on the
     * first marked box.
     */
    private static boolean playerHasAnyCargo(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isCargo(stack)) return true;
        }
        if (isCargo(player.m_21205_())) return true;
        if (isCargo(player.m_21206_())) return true;
        return false;
    }

    private static boolean carryingCargo(ServerPlayer player) {
        return isOurCargo(player, player.m_21205_()) || playerHasAnyCargo(player);
    }
}
