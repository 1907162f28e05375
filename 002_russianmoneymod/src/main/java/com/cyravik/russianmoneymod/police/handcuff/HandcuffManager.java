/*
 * Keeps server-wide handcuff state as world saved data: which suspects are cuffed and by which
 * officer, which suspects are being led, and lockpicking attempts in progress. get always goes to
 * the overworld's data storage, so every dimension shares one instance, while client-side callers
 * get a new empty one. cuffSuspect and releaseSuspect keep the maps, potion effects and flags in
 * the player's persistent data in step; isCuffed reads only the flag, and the other queries read
 * the maps. tickAll moves cuffed players who are being led and then advances lockpick sessions.
 * Pending-jail records are separate compressed NBT files under the game directory, read, written
 * and deleted by player UUID.
 */
package com.cyravik.russianmoneymod.police.handcuff;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.item.LockpickItem;
import com.cyravik.russianmoneymod.police.item.HandcuffsItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.fml.loading.FMLPaths;

import org.jetbrains.annotations.NotNull;

public class HandcuffManager extends SavedData {

    /**
     * Key under which the world's data storage caches and saves this object.
     */
    private static final String DATA_NAME = "russianmoneymod_handcuffs";

    // Один подозреваемый может быть сцеплен одним полицейским
    private final Map<UUID, CuffedInfo>   cuffedMap   = new HashMap<>();
    // Кого ведёт полицейский (подозреваемый → полицейский)
    private final Map<UUID, UUID>         followingMap = new HashMap<>();
    // Активные сессии взлома (вор → цель)
    private final Map<UUID, PickpocketSession> activePickpockets = new HashMap<>();

    /**
     * On a client the returned instance is new, empty and never saved, so changes made through it
     * are lost.
     */
    public static HandcuffManager get(Level level) {
        if (level.isClientSide) return new HandcuffManager();
        // The level argument only selects client or server; server data always comes from the
        // overworld, whatever dimension the caller is in.
        ServerLevel sl = level.getServer().overworld();
        // The first factory argument builds an empty manager for a new world; the second restores
        // one through load and does not use the registry provider.
        return sl.getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(HandcuffManager::new, (tag, provider) -> {
                HandcuffManager mgr = new HandcuffManager();
                mgr.load(tag);
                return mgr;
            }), DATA_NAME
        );
    }

    // ─── ВНУТРЕННИЕ КЛАССЫ ───────────────────────────────────────────────────

    public static class CuffedInfo {
        /**
         * Same UUID as this record's key in cuffedMap.
         */
        public final UUID  suspectId;
        public final UUID  officerId;
        /**
         * Wall-clock time of construction; load builds new records, so after loading it holds the
         * load time.
         */
        public final long  cuffedAt;
        /**
         * Mirrors whether followingMap has this suspect; startFollowing sets it, stopFollowing and
         * tickFollowing clear it, and save writes it.
         */
        public boolean     isFollowing = false;

        public CuffedInfo(UUID suspectId, UUID officerId) {
            this.suspectId = suspectId;
            this.officerId = officerId;
            this.cuffedAt  = System.currentTimeMillis();
        }
    }

    /**
     * Keyed by thief in activePickpockets, so a thief has at most one session; save does not write
     * sessions, and load clears them.
     */
    public static class PickpocketSession {
        public final UUID thiefId;
        public final UUID targetId;
        /**
         * Wall-clock start, so the countdown does not depend on the server tick rate.
         */
        public final long startTime;

        public PickpocketSession(UUID thiefId, UUID targetId) {
            this.thiefId   = thiefId;
            this.targetId  = targetId;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Integer division truncates; 2,999 ms since start gives 1 second once divided, 2.999
         * truncated to 2.
         */
        public int getElapsedSeconds() {
            return (int) ((System.currentTimeMillis() - startTime) / 1000L);
        }
    }

    // ─── НАДЕТЬ НАРУЧНИКИ ────────────────────────────────────────────────────

    public static void cuffSuspect(ServerPlayer officer, ServerPlayer suspect) {
        // The lookup goes through get, so this must run on the server for the record to be kept.
        HandcuffManager mgr = get(officer.level());

        // Если уже в наручниках — снимаем
        if (mgr.cuffedMap.containsKey(suspect.getUUID())) {
            // Re-cuffing first runs a full release, which tells the previous officer, unbinds
            // their handcuffs, plays the chain-break sound and removes the effects before new ones
            // are added.
            releaseSuspect(suspect);
        }

        // Replaces any earlier record, so the suspect is now tied to this officer.
        mgr.cuffedMap.put(suspect.getUUID(), new CuffedInfo(suspect.getUUID(), officer.getUUID()));
        mgr.setDirty();

        // Применяем эффекты
        suspect.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Integer.MAX_VALUE, 10, false, false, false));
        // All four effects use Integer.MAX_VALUE ticks, so they last until clearCuffedState
        // removes them; the three false flags make them non-ambient, without particles and without
        // an icon.
        suspect.addEffect(new MobEffectInstance(MobEffects.JUMP,              Integer.MAX_VALUE, 250, false, false, false));
        suspect.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,          Integer.MAX_VALUE, 10, false, false, false));
        suspect.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,      Integer.MAX_VALUE, 10, false, false, false)); // не можешь ломать

        // Помечаем в данных
        suspect.getPersistentData().putBoolean("rm_cuffed", true);
        // isCuffed reads only rm_cuffed, so cuffed status comes from this player flag, not from
        // cuffedMap.
        suspect.getPersistentData().putBoolean("rm_can_interact", false); // нет ПКМ/ЛКМ

        officer.sendSystemMessage(Component.literal("§a✓ Наручники надеты на §e" + suspect.getName().getString()));
        suspect.sendSystemMessage(Component.literal("§c§l⚠ НА ВАС НАДЕТЫ НАРУЧНИКИ!"));
        suspect.sendSystemMessage(Component.literal("§7Вы не можете: двигаться быстро, прыгать, ставить/ломать блоки, использовать предметы."));

        // A null player argument makes the sound play for everyone nearby, the officer included.
        officer.level().playSound(null, officer.blockPosition(),
            SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    // ─── СНЯТЬ НАРУЧНИКИ ─────────────────────────────────────────────────────

    public static void releaseSuspect(ServerPlayer suspect) {
        HandcuffManager mgr = get(suspect.level());
        // remove both drops the record and returns it, so the officer is known for the notice
        // below.
        CuffedInfo info = mgr.cuffedMap.remove(suspect.getUUID());
        // With no record, only the four effects and the player's flags are removed. No messages are
        // sent and nothing is marked dirty.
        if (info == null) {
            // Called both with and without a record, so effects and flags are cleared even when
            // the map and the player's data disagree.
            clearCuffedState(suspect);
            suspect.getPersistentData().remove("rm_cuffed");
            suspect.getPersistentData().remove("rm_can_interact");
            suspect.getPersistentData().remove("rm_following_officer");
            return;
        }

        // Убираем из followingMap
        mgr.followingMap.remove(suspect.getUUID());

        clearCuffedState(suspect);
        suspect.getPersistentData().remove("rm_cuffed");
        suspect.getPersistentData().remove("rm_can_interact");
        suspect.getPersistentData().remove("rm_following_officer");

        // The officer is looked up among online players only; if they are offline, no message is
        // sent and their handcuff stacks stay bound.
        ServerPlayer officer = suspect.getServer().getPlayerList().getPlayer(info.officerId);
        if (officer != null) {
            officer.sendSystemMessage(Component.literal("§c§l⚠ Наручники сняты с §e" + suspect.getName().getString()));
            // Его наручники снова свободны
            for (int i = 0; i < officer.getInventory().getContainerSize(); i++) {
                ItemStack s = officer.getInventory().getItem(i);
                // Every stack bound to this suspect is cleared, across the whole inventory
                // container, not only the main slots.
                if (s.getItem() instanceof HandcuffsItem && suspect.getUUID().equals(HandcuffsItem.getBoundPlayer(s))) HandcuffsItem.clearBoundPlayer(s);
            }
        }

        suspect.level().playSound(null, suspect.blockPosition(),
            SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1.0f, 1.0f);

        // Marks dirty only on this path, where the maps actually changed.
        mgr.setDirty();
    }

    /**
     * Removes these effect types whatever their source, so the same effects from elsewhere are
     * lost too.
     */
    private static void clearCuffedState(ServerPlayer player) {
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.JUMP);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
    }

    // ─── ПОВЕСТИ ЗА СОБОЙ ────────────────────────────────────────────────────

    public static void startFollowing(ServerPlayer officer, ServerPlayer suspect) {
        HandcuffManager mgr = get(officer.level());
        // A null record means the suspect is not cuffed in the shared data, even if their
        // rm_cuffed flag is set.
        CuffedInfo info = mgr.cuffedMap.get(suspect.getUUID());

        // Only the officer who applied the cuffs may lead; anyone else, or a suspect with no
        // record, gets the refusal.
        if (info == null || !info.officerId.equals(officer.getUUID())) {
            officer.sendSystemMessage(Component.literal("§c✖ Вы не можете вести этого игрока!"));
            return;
        }

        // The flag, followingMap and the player's rm_following_officer marker are set together,
        // and releaseSuspect and stopFollowing clear them together.
        info.isFollowing = true;
        mgr.followingMap.put(suspect.getUUID(), officer.getUUID());
        suspect.getPersistentData().putBoolean("rm_following_officer", true);
        mgr.setDirty();

        officer.sendSystemMessage(Component.literal("§a✓ Вы ведёте §e" + suspect.getName().getString()));
        suspect.sendSystemMessage(Component.literal("§7Вас ведёт §e" + officer.getName().getString()));

        officer.level().playSound(null, officer.blockPosition(),
            SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * No ownership check is made, and the steps run even when the suspect was not being led, so
     * any officer argument produces the message and a dirty mark.
     */
    public static void stopFollowing(ServerPlayer officer, ServerPlayer suspect) {
        HandcuffManager mgr = get(officer.level());
        CuffedInfo info = mgr.cuffedMap.get(suspect.getUUID());
        if (info != null) info.isFollowing = false;
        mgr.followingMap.remove(suspect.getUUID());
        suspect.getPersistentData().remove("rm_following_officer");
        mgr.setDirty();

        officer.sendSystemMessage(Component.literal("§7Вы перестали вести §e" + suspect.getName().getString()));
    }

    // ─── ПРОВЕРКИ ────────────────────────────────────────────────────────────

    public static boolean isCuffed(ServerPlayer player) {
        // A missing flag reads as false, so a player who was never cuffed is not cuffed.
        return player.getPersistentData().getBoolean("rm_cuffed");
    }

    public static boolean isFollowing(ServerPlayer player) {
        HandcuffManager mgr = get(player.level());
        // True only while a lead is active; tickFollowing removes the entry if the officer goes
        // offline or dies.
        return mgr.followingMap.containsKey(player.getUUID());
    }

    public static UUID getCuffingOfficer(ServerPlayer suspect) {
        HandcuffManager mgr = get(suspect.level());
        CuffedInfo info = mgr.cuffedMap.get(suspect.getUUID());
        // Null when the suspect has no record.
        return info != null ? info.officerId : null;
    }

    // ─── ВЗЛОМ НАРУЧНИКОВ ────────────────────────────────────────────────────

    public static boolean startPickpocket(ServerPlayer thief, ServerPlayer target) {
        // Checks run in this order: self, target cuffed, thief already busy, distance. Only a new
        // session returns true.
        if (thief.equals(target)) {
            thief.sendSystemMessage(Component.literal("§c✖ Нельзя взломать самого себя!"));
            return false;
        }
        // Uses the target's flag, not cuffedMap.
        if (!isCuffed(target)) {
            thief.sendSystemMessage(Component.literal("§c✖ На игроке нет наручников!"));
            return false;
        }

        HandcuffManager mgr = get(thief.level());

        // Уже взламывает?
        if (mgr.activePickpockets.containsKey(thief.getUUID())) {
            thief.sendSystemMessage(Component.literal("§c✖ Вы уже взламываете наручники!"));
            return false;
        }

        // Расстояние < 3 блоков
        if (thief.distanceTo(target) > 3.0) {
            thief.sendSystemMessage(Component.literal("§c✖ Подойдите ближе к игроку!"));
            return false;
        }

        // Reaching here means the players are at most 3.0 blocks apart; exactly 3.0 is accepted.
        PickpocketSession session = new PickpocketSession(thief.getUUID(), target.getUUID());
        mgr.activePickpockets.put(thief.getUUID(), session);
        mgr.setDirty();

        thief.sendSystemMessage(Component.literal("§e⚡ Начинается взлом наручников... Не отходите!"));
        target.sendSystemMessage(Component.literal("§c⚠ Кто-то пытается взломать ваши наручники!"));

        return true;
    }

    // Вызывается каждый тик для обновления таймеров взлома
    private void tickPickpockets() {
        // Returns at once when idle, because tickAll calls this on every pass.
        if (activePickpockets.isEmpty()) return;
        // Finished sessions are collected and removed after the loop, since removing from the map
        // while iterating its entry set would throw.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, PickpocketSession> entry : activePickpockets.entrySet()) {
            UUID thiefId     = entry.getKey();
            PickpocketSession session = entry.getValue();

            // A thief or target who is offline, or a server reference that is unset, gives null,
            // and the session is dropped without messages.
            ServerPlayer thief  = getPlayer(thiefId);
            ServerPlayer target = getPlayer(session.targetId);

            if (thief == null || target == null || !target.isAlive()) {
                toRemove.add(thiefId);
                continue;
            }

            // Проверка расстояния — если отошёл больше 3 блоков, сбрасываем
            if (thief.distanceTo(target) > 3.0) {
                thief.sendSystemMessage(Component.literal("§c✖ Вы отошли от цели! Взлом прерван."));
                target.sendSystemMessage(Component.literal("§c✖ Взлом наручников прерван."));
                toRemove.add(thiefId);
                continue;
            }

            // Наручники ещё надеты?
            if (!isCuffed(target)) {
                thief.sendSystemMessage(Component.literal("§c✖ Наручники уже сняты!"));
                toRemove.add(thiefId);
                continue;
            }

            // Example: maxTime 10 and a start 7.4 s ago give elapsed 7 and remaining 3, shown as
            // "3 сек"; at elapsed 10 remaining is 0, no countdown is shown and the roll below
            // happens.
            int elapsed   = session.getElapsedSeconds();
            int maxTime   = ServerConfig.COMMON.handcuffs.pickpocketTimeSeconds.get();
            int remaining = maxTime - elapsed;

            // The true argument puts the text on the action bar instead of in chat.
            if (remaining > 0) {
                thief.displayClientMessage(
                    Component.literal("§e⏳ Взлом наручников: §a" + remaining + " сек"), true
                );
                target.displayClientMessage(
                    Component.literal("§c⏳ Взлом ваших наручников: §e" + remaining + " сек"), true
                );
            }

            // Время вышло — проверяем шанс
            if (elapsed >= maxTime) {
                double chance = ServerConfig.COMMON.handcuffs.pickpocketChancePercent.get();
                // Math.random() is in [0, 1), so chance 25 succeeds a quarter of the time, 0 never
                // succeeds and 100 always does.
                boolean success = Math.random() * 100 < chance;

                if (success) {
                    // Полицейского нужно узнать до снятия наручников
                    UUID officerId = getCuffingOfficer(target);
                    // The release also sends the officer its own "cuffs removed" message, so an
                    // online officer gets that and the breach notice below.
                    releaseSuspect(target);
                    thief.sendSystemMessage(Component.literal("§a§l✓ ВЫ ВЗЛОМАЛИ НАРУЧНИКИ!"));
                    target.sendSystemMessage(Component.literal("§a✓ Наручники взломаны!"));

                    // Уведомляем полицейского
                    if (officerId != null) {
                        // Looked up again because releaseSuspect has already removed the record.
                        ServerPlayer officer = getPlayer(officerId);
                        if (officer != null) {
                            officer.sendSystemMessage(Component.literal(
                                "§c§l⚠ НАРУЧНИКИ ВЗЛОМАНЫ! Игрок §e" + target.getName().getString() + " §cосвобождён!"
                            ));
                        }
                    }
                } else {
                    thief.sendSystemMessage(Component.literal("§c✖ Взлом не удался!"));
                    target.sendSystemMessage(Component.literal("§c✖ Попытка взлома провалилась."));
                }

                // Отнимаем отмычку если настроено
                if (ServerConfig.COMMON.handcuffs.removeLockpickOnPickpocket.get()) {
                    // When the setting is on, one lockpick is used up on success and on failure
                    // alike; if no valid one is found, nothing is taken.
                    ItemStack lockpick = findLockpick(thief);
                    // shrink changes the inventory stack in place, so the item leaves the player's
                    // inventory.
                    if (!lockpick.isEmpty()) lockpick.shrink(1);
                }

                // Any session that reaches its time limit ends here, whatever the outcome.
                toRemove.add(thiefId);
            }
        }

        toRemove.forEach(activePickpockets::remove);
        // Marked dirty only when something was removed.
        if (!toRemove.isEmpty()) setDirty();
    }

    /**
     * Returns the first valid lockpick in the main inventory list, then the main-hand item, or
     * ItemStack.EMPTY, never null.
     */
    private static ItemStack findLockpick(ServerPlayer player) {
        for (ItemStack s : player.getInventory().items) {
            if (s.getItem() instanceof LockpickItem && LockpickItem.isValidLockpick(s, player)) return s;
        }
        ItemStack main = player.getMainHandItem();
        if (main.getItem() instanceof LockpickItem && LockpickItem.isValidLockpick(main, player)) return main;
        return ItemStack.EMPTY;
    }

    /**
     * Null when the mod's server reference is not set or the player is offline.
     */
    private static ServerPlayer getPlayer(UUID uuid) {
        if (RussianMoneyMod.getServer() == null) return null;
        return RussianMoneyMod.getServer().getPlayerList().getPlayer(uuid);
    }

    // ─── ОБНОВЛЕНИЕ ПОВОДКА ──────────────────────────────────────────────────

    public void tickFollowing(ServerPlayer suspect) {
        // Exits early for suspects not being led, though tickAll already checks this before
        // calling.
        if (!followingMap.containsKey(suspect.getUUID())) return;

        UUID officerId = followingMap.get(suspect.getUUID());
        ServerPlayer officer = getPlayer(officerId);

        // An officer who is offline or dead ends the lead: map entry, player marker and record
        // flag are cleared, and the suspect is told.
        if (officer == null || !officer.isAlive()) {
            followingMap.remove(suspect.getUUID());
            suspect.getPersistentData().remove("rm_following_officer");
            CuffedInfo info = cuffedMap.get(suspect.getUUID());
            if (info != null) info.isFollowing = false;
            suspect.sendSystemMessage(Component.literal("§cВас перестали вести"));
            setDirty();
            return;
        }

        // Distance is taken from coordinates even across dimensions, which is why the teleport
        // test also compares levels.
        double distance       = suspect.distanceTo(officer);
        double teleportDist   = ServerConfig.COMMON.handcuffs.followTeleportDistance.get();
        double pullDist       = ServerConfig.COMMON.handcuffs.followPullDistance.get();

        // Слишком далеко — телепортируем
        if (distance > teleportDist || suspect.level() != officer.level()) {
            // This moves the suspect to the officer's level and position.
            suspect.teleportTo(officer.serverLevel(), officer.getX(), officer.getY(), officer.getZ(), suspect.getYRot(), suspect.getXRot());
            // teleportTo with the officer's level moves the suspect across dimensions when needed;
            // the suspect keeps their own facing.
            suspect.sendSystemMessage(Component.literal("§c⚠ Не отставайте!"));
        } else if (distance > pullDist) {
            // Тянем назад пропорционально расстоянию (чем дальше, тем сильнее тянет)
            double dx = officer.getX() - suspect.getX();
            double dz = officer.getZ() - suspect.getZ();
            double dy = officer.getY() - suspect.getY();
            // Сила нарастает с расстоянием: плавное нарастание
            double factor = 0.30 * Math.min(1.0, distance / pullDist);
            // Replaces the suspect's velocity rather than adding to it.
            suspect.setDeltaMovement(dx * factor, dy * factor, dz * factor);
            // Setting hurtMarked makes the server send the new velocity to the suspect's client,
            // which otherwise controls its own motion.
            suspect.hurtMarked = true;
        }

        // Подбрасываем если полицейский прыгнул вверх
        if (officer.getDeltaMovement().y > 0.10 && suspect.onGround()) {
            // Runs after the pull or teleport, when the officer rises faster than 0.10 per tick
            // and the suspect is on the ground.
            suspect.jumpFromGround();
        }
    }

    // ─── ТИК ВСЕХ НАРУЧНИКОВ (вызывать из событий) ───────────────────────────

    public static void tickAll(ServerLevel level) {
        // Loops over every player on the server, not just this level, against the one shared
        // manager.
        HandcuffManager mgr = get(level);
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            // A player must have both the cuffed flag and a followingMap entry to be moved.
            if (isCuffed(player) && mgr.followingMap.containsKey(player.getUUID())) {
                mgr.tickFollowing(player);
            }
        }
        // Lockpick sessions advance after leash movement on each call.
        mgr.tickPickpockets();
    }

    /**
     * Reads gamedir/russianmoneymod/pending_jail/<uuid>.dat; returns null when the file is absent
     * or reading fails, and the failure is only logged.
     */
    public static CompoundTag loadPendingJail(UUID playerId) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod").resolve("pending_jail");
            Path filePath = modDir.resolve(playerId.toString() + ".dat");

            if (!Files.exists(filePath)) {
                return null;
            }

            // unlimitedHeap places no size limit on the NBT read.
            return NbtIo.readCompressed(filePath, NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка загрузки данных о тюрьме для {}: {}", playerId, e.getMessage());
            return null;
        }
    }

    public static void deletePendingJail(UUID playerId) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod").resolve("pending_jail");
            Path filePath = modDir.resolve(playerId.toString() + ".dat");
            // deleteIfExists means a missing file is not an error.
            Files.deleteIfExists(filePath);
        } catch (IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка удаления pending-файла для {}: {}", playerId, e.getMessage());
        }
    }

    public static void savePendingJail(ServerPlayer player, int minutes, String reason) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod").resolve("pending_jail");
            // Creates the folder on first use; loadPendingJail and deletePendingJail build the
            // same path but do not create it.
            Files.createDirectories(modDir);

            // One file per player UUID, so saving again replaces the earlier record.
            Path filePath = modDir.resolve(player.getUUID().toString() + ".dat");

            CompoundTag jailData = new CompoundTag();
            jailData.putString("playerName", player.getName().getString());

            JailSystem jail = JailSystem.get(player.level());
            JailSystem.JailCell cell = jail.getBestCell();
            // Falls back to the fixed id "cell_1" when getBestCell returns null.
            String cellId = cell != null ? cell.id : "cell_1";

            jailData.putString("cellId", cellId);
            jailData.putInt("minutes", minutes);
            jailData.putString("reason", reason);
            jailData.putString("jailedBy", "Система");

            // Written compressed, matching readCompressed in loadPendingJail; IO errors are logged
            // and not passed to the caller.
            NbtIo.writeCompressed(jailData, filePath);

            RussianMoneyMod.LOGGER.info("Сохранены данные о тюрьме для {}: {} мин", player.getUUID(), minutes);
        } catch (IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка сохранения данных о тюрьме: {}", e.getMessage());
        }
    }

    // ─── ПЕРСИСТЕНТНОСТЬ ─────────────────────────────────────────────────────

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each suspect is stored under its UUID string with the officer UUID and the following
        // flag; suspectId comes back from the key, and cuffedAt is not written.
        CompoundTag cuffedTag = new CompoundTag();
        for (Map.Entry<UUID, CuffedInfo> entry : cuffedMap.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("officer",  entry.getValue().officerId);
            ct.putBoolean("following", entry.getValue().isFollowing);
            cuffedTag.put(entry.getKey().toString(), ct);
        }
        tag.put("cuffed", cuffedTag);

        CompoundTag followTag = new CompoundTag();
        // Lead links are saved in their own tag and loaded separately, so followingMap and each
        // record's isFollowing are restored independently.
        for (Map.Entry<UUID, UUID> entry : followingMap.entrySet()) {
            followTag.putUUID(entry.getKey().toString(), entry.getValue());
        }
        tag.put("following", followTag);
        return tag;
    }

    public void load(CompoundTag tag) {
        // All three maps are emptied first, so loading fully replaces the state, and no lockpick
        // session outlives a load.
        cuffedMap.clear();
        followingMap.clear();
        activePickpockets.clear();
        if (tag.contains("cuffed")) {
            CompoundTag cuffedTag = tag.getCompound("cuffed");
            for (String key : cuffedTag.getAllKeys()) {
                // Each entry is parsed in its own try, so a bad key or officer value skips only
                // that suspect.
                try {
                    CompoundTag ct   = cuffedTag.getCompound(key);
                    // A key that is not a UUID string throws, and that entry is dropped.
                    UUID suspectId   = UUID.fromString(key);
                    UUID officerId   = ct.getUUID("officer");
                    // Building a fresh record sets cuffedAt to the load time.
                    CuffedInfo info  = new CuffedInfo(suspectId, officerId);
                    info.isFollowing = ct.getBoolean("following");
                    cuffedMap.put(suspectId, info);
                } catch (Exception ignored) {}
            }
        }
        if (tag.contains("following")) {
            CompoundTag followTag = tag.getCompound("following");
            for (String key : followTag.getAllKeys()) {
                try {
                    // Lead entries with a malformed key or value are skipped one by one, as above.
                    followingMap.put(UUID.fromString(key), followTag.getUUID(key));
                } catch (Exception ignored) {}
            }
        }
    }
}
