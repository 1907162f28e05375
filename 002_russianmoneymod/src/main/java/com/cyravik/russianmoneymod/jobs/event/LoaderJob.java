/*
 * Runs the loader job, and every second it also advances transport orders and the mining tracker.
 * A villager with the loader tag toggles a shift flag in the player's persistent data. While on
 * shift, the start block hands out one box stamped with the owner and adds a slowdown. The end
 * block takes that box, records the delivery with the progress manager and adds the reward to a
 * running total, which is paid out as money items when the shift is ended at the villager. A box
 * counts as the player's own if it matches an in-memory copy of the last box issued, or, when
 * there is no copy, the owner UUID stored inside it.
 */
package com.cyravik.russianmoneymod.jobs.event;

import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.core.util.ItemNbtHelper;
import com.cyravik.russianmoneymod.items.ModItems;
import com.cyravik.russianmoneymod.jobs.data.DeliveryPoint;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.MiningTracker;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;
import com.cyravik.russianmoneymod.jobs.data.TransportOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "russianmoneymod")
public class LoaderJob {
    /**
     * Scoreboard tag that a villager must carry for onNpcInteract to start or end a loader shift.
     */
    private static final String JOB_TAG = "russianmoney_loader";
    /**
     * Boolean key in the player's persistent data that is true while a shift runs; the start and
     * end block handlers do nothing unless it is set.
     */
    private static final String HAS_JOB_TAG = "rm_has_loader_job";
    /**
     * Marker in the box's custom data that isCargo requires, so a plain cargo-box item without it
     * is not treated as job cargo.
     */
    private static final String CARGO_TAG = "russianmoney_cargo";

    /**
     * Keyed by player UUID, this holds a copy of the last box issued at the start block. It lives
     * only in memory; after a restart isOurCargo goes by the owner UUID in the box.
     */
    private static final Map<UUID, ItemStack> activeCargos = new HashMap<>();

    @SubscribeEvent
    public static void onNpcInteract(PlayerInteractEvent.EntityInteract event) {
        // Only a villager with the loader tag reacts, and only a server-side player passes the
        // check below, so client calls fall through untouched.
        if (!(event.getTarget() instanceof Villager npc)) return;
        if (!npc.getTags().contains(JOB_TAG)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();

        // Ending a shift pays the earnings gathered so far as money items, then clears the shift
        // flag, the total, the slowdown, the issued-box record and any box still held.
        if (data.getBoolean(HAS_JOB_TAG)) {
            // The total is built up by onEndBlockClick; money items are handed out only when it is
            // positive.
            int earned = data.getInt("rm_earned_money");
            if (earned > 0) {
                EconomyUtils.giveMoneyItems(player, earned);
                player.sendSystemMessage(Component.literal("§a✓ Смена завершена! +§6" + earned + "₽"));
            } else {
                player.sendSystemMessage(Component.literal("§7Смена завершена"));
            }
            data.putBoolean(HAS_JOB_TAG, false);
            data.putInt("rm_earned_money", 0);
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            activeCargos.remove(player.getUUID());
            // Scans every container slot, not only the main item list, and deletes each job box it
            // finds, whoever owns it.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (isCargo(player.getInventory().getItem(i))) player.getInventory().setItem(i, ItemStack.EMPTY);
            }

            LoaderProgressManager mgr = LoaderProgressManager.get(player.level());
            int level = mgr.getLevel(player.getUUID());
            int boxes = mgr.getBoxesInLevel(player.getUUID());
            int maxLevel = ServerConfig.COMMON.loader.maxLevel.get();
            // Requirements are indexed by level minus one: at level 2 with a list of 10, 20, 30
            // the target is 20 boxes. A level past the end of the list gets no progress line.
            List<? extends Integer> req = ServerConfig.COMMON.loader.levelUpRequirements.get();
            if (level >= maxLevel) {
                player.sendSystemMessage(Component.literal("§7Ваш уровень: §e" + level + " §7(МАКСИМУМ)"));
            } else {
                if (level - 1 < req.size()) {
                    int needed = req.get(level - 1);
                    player.sendSystemMessage(Component.literal("§7Ваш уровень: §e" + level + " §7| Прогресс: §e" + boxes + "/" + needed));
                }
            }
        } else {
            // Starting also zeroes the total, so the new shift counts from nothing.
            data.putBoolean(HAS_JOB_TAG, true);
            data.putInt("rm_earned_money", 0);
            player.displayClientMessage(Component.literal("§a✓ Работа начата! §7→ §fВозьми ящик на §c[СТАРТ]"), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1f, 1f);

            LoaderProgressManager mgr = LoaderProgressManager.get(player.level());
            int level = mgr.getLevel(player.getUUID());
            int maxLevel = ServerConfig.COMMON.loader.maxLevel.get();
            List<? extends Integer> req = ServerConfig.COMMON.loader.levelUpRequirements.get();
            if (level >= maxLevel) {
                player.sendSystemMessage(Component.literal("§6§lВаш уровень: §e" + level + " §7(МАКСИМУМ)"));
            } else {
                if (level - 1 < req.size()) {
                    int needed = req.get(level - 1);
                    // Shows the boxes still needed: a target of 20 with 7 delivered in this level
                    // prints 13.
                    player.sendSystemMessage(Component.literal("§6§lВаш уровень: §e" + level + " §7| До коробок до следующего уровня: §e" + (needed - mgr.getBoxesInLevel(player.getUUID()))));
                }
            }
            // Level three or higher unlocks the transport orders that onServerTick drives, so the
            // /loadertake hint is added.
            if (level >= 3) {
                player.sendSystemMessage(Component.literal("§a✓ Вам доступна работа перевозчика!"));
                player.sendSystemMessage(Component.literal(" §e/loadertake §7- взять случайный заказ"));
            }
        }
    }

    @SubscribeEvent
    public static void onStartBlockClick(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event goes on, so one click issues at most one box even though the
        // event fires once per hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getPersistentData().getBoolean(HAS_JOB_TAG)) return;

        BlockState state = player.level().getBlockState(event.getPos());
        if (!state.is(ModBlocks.LOADER_START.get())) return;

        // A job box anywhere in the inventory or in either hand blocks a second one, so the player
        // has to deliver first.
        if (playerHasAnyCargo(player)) {
            player.displayClientMessage(Component.literal("§c✖ У тебя уже есть ящик!"), true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        // The box goes straight into the main hand and would replace whatever is there, so that
        // hand must be empty.
        if (!player.getMainHandItem().isEmpty() && !isCargo(player.getMainHandItem())) {
            player.displayClientMessage(Component.literal("§c✖ Освободи руки для работы!"), true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // The box carries the job marker, the owner UUID and the issue time in milliseconds. The
        // time means boxes issued at different moments don't compare equal.
        ItemStack cargo = new ItemStack(ModItems.CARGO_BOX.get());
        CompoundTag tag = ItemNbtHelper.getTag(cargo);
        tag.putBoolean(CARGO_TAG, true);
        tag.putUUID("LoaderUUID", player.getUUID());
        tag.putLong("PickupTime", System.currentTimeMillis());
        ItemNbtHelper.saveTag(cargo, tag);
        cargo.set(DataComponents.CUSTOM_NAME, Component.literal("§6§lГруз"));

        player.setItemInHand(event.getHand(), cargo);
        // A separate copy is stored, so shrinking the held stack later doesn't change the record
        // that isOurCargo and onItemPickup compare against.
        activeCargos.put(player.getUUID(), cargo.copy());
        // The slowness lasts Integer.MAX_VALUE ticks, so in practice until it is removed on
        // delivery or at shift end. Its amplifier comes from config, and it has no ambient flag,
        // no particles and no icon.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Integer.MAX_VALUE,
                ServerConfig.COMMON.loader.slownessLevel.get(), false, false, false));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1f, 1f);
        player.displayClientMessage(Component.literal("§a✓ Ящик взят! §7→ §cНеси на финиш"), true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onEndBlockClick(PlayerInteractEvent.RightClickBlock event) {
        // There is no hand filter here. If the event also fires for the off hand, the main hand is
        // already empty after the first delivery, so the repeat stops at isOurCargo.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.getPersistentData().getBoolean(HAS_JOB_TAG)) return;

        BlockState state = player.level().getBlockState(event.getPos());
        if (!state.is(ModBlocks.LOADER_END.get())) return;

        ItemStack held = player.getMainHandItem();
        // Only the player's own single box held in the main hand is accepted; any other click is
        // left to other handlers.
        if (!isOurCargo(player, held)) return;

        // Shrinking the one-item stack empties the box out of the hand in place.
        held.shrink(1);

        LoaderProgressManager mgr = LoaderProgressManager.get(player.level());
        // The manager counts the box and returns the reward; a return of -3 is handled below as
        // the level-three case.
        int reward = mgr.addDeliveredBox(player.getUUID());

        // The slowness stays as long as any other job box is still carried.
        if (!playerHasAnyCargo(player)) {
            player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        }

        // In this case nothing is added to the shift total and no cancellation result is set.
        if (reward == -3) {
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
            player.sendSystemMessage(Component.literal("§6§l║     ПОЗДРАВЛЯЕМ! 3-Й УРОВЕНЬ!     ║"));
            player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
            player.sendSystemMessage(Component.literal(" §fВы достигли §e3-го уровня §fгрузчика!"));
            player.sendSystemMessage(Component.literal(" §fТеперь вам доступна работа §aПЕРЕВОЗЧИКА"));
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal(" §e/loadertake §7- взять случайный заказ"));
            player.sendSystemMessage(Component.literal(" §e/loadercancel §7- отменить заказ"));
            player.sendSystemMessage(Component.literal(""));
            player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1f, 1f);
            return;
        }

        // Earnings build up in persistent data and are paid only when the shift ends: rewards of
        // 15 then 20 give a total of 35.
        int total = player.getPersistentData().getInt("rm_earned_money") + reward;
        player.getPersistentData().putInt("rm_earned_money", total);

        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 1f, 1f);
        player.displayClientMessage(Component.literal("§a✓ +" + reward + "₽ §7| Всего: §e" + total + "₽"), true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        ItemEntity itemEntity = event.getItemEntity();
        ItemStack picked = itemEntity.getItem();

        // Any job box being picked up is compared with this player's stored copy. A foreign box,
        // or any box when no copy is stored, only triggers a warning here and the pickup is not
        // cancelled.
        if (isCargo(picked)) {
            ItemStack original = activeCargos.get(player.getUUID());
            if (original == null || !ItemStack.isSameItemSameComponents(original, picked)) {
                player.displayClientMessage(Component.literal("§c✖ Чужой ящик!"), true);
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Shows only a message, when an item-use event arrives with an empty main hand while the
        // player carries job cargo anywhere.
        if (player.getMainHandItem().isEmpty() && carryingCargo(player)) {
            player.displayClientMessage(Component.literal("§c✖ Нельзя выбросить ящик!"), true);
        }
    }

    /**
     * Раз в секунду ведёт заказы на перевозку по этапам и возвращает выкопанные точки шахтёра.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Runs every 20th tick, which is once a second at the normal rate of 20 ticks per second.
        if (server.getTickCount() % 20 != 0) return;
        // Both trackers are read from the overworld, whatever dimension a player is in.
        MiningTracker.get(server.overworld()).tick(server.overworld());

        TransportManager tm = TransportManager.get(server.overworld());
        ServerConfig.Transport cfg = ServerConfig.COMMON.transport;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID id = player.getUUID();
            TransportOrder order = tm.getActiveOrder(id);
            // Players with no active order are skipped.
            if (order == null) continue;
            // Whole seconds since the order's stageStartTime, rounded down: 4999 ms gives 4.
            long elapsed = (System.currentTimeMillis() - order.stageStartTime) / 1000;
            // Computed once per player before the switch and shared by the DRIVING and
            // WAITING_FOR_UNLOAD cases.
            boolean atPoint = tm.isInDeliveryZone(order.deliveryPointName, player.getX(), player.getY(), player.getZ());
            switch (order.stage) {
                case WAITING_FOR_LOAD -> {
                    if (tm.isInLoadZone(player.getX(), player.getY(), player.getZ())) {
                        tm.updateOrderStage(id, TransportOrder.Stage.LOADING);
                        player.sendSystemMessage(Component.literal("§eЗагрузка началась..."));
                    }
                }
                case LOADING -> {
                    if (elapsed >= cfg.loadTimeSeconds.get()) {
                        tm.updateOrderStage(id, TransportOrder.Stage.DRIVING);
                        player.sendSystemMessage(Component.literal("§aГруз загружен! Везите на точку §e" + order.deliveryPointName));
                    }
                }
                case DRIVING -> {
                    // Arrival counts whether or not he rides.
                    if (atPoint) {
                        tm.updateOrderStage(id, TransportOrder.Stage.WAITING_FOR_UNLOAD);
                    } else if (player.isPassenger()) {
                        // Records that the player has ridden at some point during this order.
                        order.wasOnVehicle = true;
                    } else if (cfg.requireVehicle.get() && order.wasOnVehicle) {
                        tm.updateOrderStage(id, TransportOrder.Stage.VEHICLE_ESCAPE);
                        player.sendSystemMessage(Component.literal("§cВернитесь в транспорт! У вас " + cfg.vehicleEscapeTimeSeconds.get() + " сек"));
                    }
                }
                case VEHICLE_ESCAPE -> {
                    // Getting back into a vehicle returns the order to DRIVING. Otherwise it is
                    // cancelled once the escape time, counted from stageStartTime, has passed.
                    if (player.isPassenger()) {
                        tm.updateOrderStage(id, TransportOrder.Stage.DRIVING);
                    } else if (elapsed >= cfg.vehicleEscapeTimeSeconds.get()) {
                        tm.cancelOrder(id);
                        player.sendSystemMessage(Component.literal("§cЗаказ отменён: вы бросили транспорт"));
                    }
                }
                case WAITING_FOR_UNLOAD -> {
                    if (atPoint) {
                        tm.updateOrderStage(id, TransportOrder.Stage.UNLOADING);
                        player.sendSystemMessage(Component.literal("§eРазгрузка началась..."));
                    }
                }
                case UNLOADING -> {
                    if (elapsed >= cfg.unloadTimeSeconds.get()) {
                        // The point is looked up before the order is completed. Its reward goes to
                        // the bank, and nothing is paid when the name no longer resolves to a
                        // point.
                        DeliveryPoint point = tm.getDeliveryPoint(order.deliveryPointName);
                        tm.completeOrder(id);
                        tm.setCooldown(id);
                        player.sendSystemMessage(Component.literal("§a✓ Заказ выполнен!"));
                        if (point != null) EconomyUtils.depositToBank(player, point.reward);
                    }
                }
            }
        }
    }

    /**
     * Reads the tag first, then requires a non-empty stack of the cargo-box item with the job
     * marker; an empty stack returns false.
     */
    private static boolean isCargo(ItemStack stack) {
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        return !stack.isEmpty() && stack.is(ModItems.CARGO_BOX.get()) && tag.getBoolean(CARGO_TAG);
    }

    private static boolean isOurCargo(ServerPlayer player, ItemStack stack) {
        if (!isCargo(stack)) return false;
        ItemStack original = activeCargos.get(player.getUUID());
        CompoundTag tag = ItemNbtHelper.getTag(stack);
        // Only a single box that matches the stored copy counts; a stack of two fails. With no
        // stored copy (after a restart) the owner UUID in the box is checked instead.
        return (original != null ? ItemStack.isSameItemSameComponents(original, stack)
                : tag.hasUUID("LoaderUUID") && player.getUUID().equals(tag.getUUID("LoaderUUID")))
                && stack.getCount() == 1;
    }

    /**
     * Checks the main item list, then the main hand and the off hand; the off hand lies outside
     * that list, and armour slots are not checked.
     */
    private static boolean playerHasAnyCargo(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (isCargo(stack)) return true;
        }
        return isCargo(player.getMainHandItem()) || isCargo(player.getOffhandItem());
    }

    /**
     * True for the player's own box in the main hand, or for any job box in the inventory or
     * either hand.
     */
    private static boolean carryingCargo(ServerPlayer player) {
        return isOurCargo(player, player.getMainHandItem()) || playerHasAnyCargo(player);
    }
}
