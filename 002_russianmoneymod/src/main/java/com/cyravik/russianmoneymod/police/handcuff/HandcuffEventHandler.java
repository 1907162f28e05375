/*
 * Stops a handcuffed server player from placing or breaking blocks, using items (except the key)
 * and interacting with entities, each time cancelling the event and showing an action-bar message.
 * Logging out while cuffed becomes a pending jail sentence plus a warning to the leading officer,
 * and death, a dimension change or a respawn only take the cuffs off. Every handler reads the cuff
 * state through HandcuffManager on the player's persistent data.
 */
package com.cyravik.russianmoneymod.police.handcuff;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.police.item.HandcuffKeyItem;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Ограничения задержанного и выход из игры в наручниках (перенесено из старого HandcuffManager).
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class HandcuffEventHandler {

    /**
     * cuffSuspect writes rm_can_interact = false next to rm_cuffed; releaseSuspect removes both.
     */
    private static boolean canInteract(ServerPlayer player) {
        // A player without cuffs always passes; a cuffed one passes only when rm_can_interact is
        // true, and getBoolean reads a missing key as false, so cuffs with no flag still restrict.
        return !HandcuffManager.isCuffed(player) || player.getPersistentData().getBoolean("rm_can_interact");
    }

    /**
     * RightClickBlock fires for every right click on a block, so this cancels opening doors and
     * chests too, not only placing.
     */
    @SubscribeEvent
    public static void onBlockPlace(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && !canInteract(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("§c✖ Вы не можете ставить блоки в наручниках!"), true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Cancelling the break event leaves the block in the world.
        if (event.getPlayer() instanceof ServerPlayer player && !canInteract(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("§c✖ Вы не можете ломать блоки в наручниках!"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.RightClickItem event) {
        // Only the server-side event is checked; the client-side event is never cancelled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (canInteract(player)) return;

        // The key stays usable so the cuffs can still be removed
        if (event.getItemStack().getItem() instanceof HandcuffKeyItem) {
            return;
        }

        event.setCanceled(true);
        player.displayClientMessage(Component.literal("§c✖ Вы не можете использовать предметы в наручниках!"), true);
    }

    @SubscribeEvent
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract event) {
        // Covers right clicks on any entity, villagers and other players included.
        if (event.getEntity() instanceof ServerPlayer player && !canInteract(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("§c✖ Вы не можете взаимодействовать в наручниках!"), true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!HandcuffManager.isCuffed(player)) return;

        // The officer is warned only if the suspect was being led at logout.
        UUID officerId = HandcuffManager.isFollowing(player) ? HandcuffManager.getCuffingOfficer(player) : null;

        // The log names the cuffing officer even when the suspect was not being led and officerId
        // is null.
        RussianMoneyMod.LOGGER.info("Игрок {} вышел в наручниках. Офицер: {}",
                player.getName().getString(), HandcuffManager.getCuffingOfficer(player));

        // The sentence is 20 minutes by default and 40 if WantedSystem lists the player.
        int baseMinutes = 20;
        String reason = "Побег из под стражи";
        // Read before the cuffs come off, while the player's data is still unchanged.
        if (WantedSystem.get(player.level()).isWanted(player.getUUID())) {
            baseMinutes = 40;
            reason = "Побег из под стражи (розыск)";
        }

        if (officerId != null) {
            // An officer who is offline gets no warning.
            ServerPlayer officer = player.getServer().getPlayerList().getPlayer(officerId);
            if (officer != null) {
                officer.sendSystemMessage(Component.literal(""));
                officer.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                officer.sendSystemMessage(Component.literal("§c§l║     ПОБЕГ ИЗ ПОД СТРАЖИ   ║"));
                officer.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                officer.sendSystemMessage(Component.literal(" §fЗадержанный §e" + player.getName().getString() + " §fвышел!"));
                officer.sendSystemMessage(Component.literal(" §fПри заходе получит: §c" + baseMinutes + " мин"));
                officer.sendSystemMessage(Component.literal(""));
                // Besides the chat box, an action-bar alert is shown.
                officer.displayClientMessage(Component.literal("§c§l⚠ ЗАДЕРЖАННЫЙ ВЫШЕЛ! ⚠"), true);
            }
        }

        // The officer and wanted checks above come first, because once releaseSuspect removes
        // rm_cuffed, isCuffed is false.
        HandcuffManager.savePendingJail(player, baseMinutes, reason);

        // The cuffs come off at logout and the sentence is carried by the pending file instead.
        HandcuffManager.releaseSuspect(player);

        RussianMoneyMod.LOGGER.info("Игрок {} вышел в наручниках, сохранены данные для тюрьмы: {} мин",
                player.getName().getString(), baseMinutes);
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // No jail time is saved here; only logout turns cuffs into a sentence.
        if (event.getEntity() instanceof ServerPlayer player && HandcuffManager.isCuffed(player)) {
            HandcuffManager.releaseSuspect(player);
            RussianMoneyMod.LOGGER.info("Наручники сняты с {} (смерть)", player.getName().getString());
        }
    }

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && HandcuffManager.isCuffed(player)) {
            // Unlike death and respawn, the player is told in chat why the cuffs came off.
            HandcuffManager.releaseSuspect(player);
            player.sendSystemMessage(Component.literal("§cНаручники сняты из-за смены измерения"));
            RussianMoneyMod.LOGGER.info("Наручники сняты с {} (смена измерения)", player.getName().getString());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && HandcuffManager.isCuffed(player)) {
            HandcuffManager.releaseSuspect(player);
            RussianMoneyMod.LOGGER.info("Наручники сняты с {} (возрождение)", player.getName().getString());
        }
    }
}
