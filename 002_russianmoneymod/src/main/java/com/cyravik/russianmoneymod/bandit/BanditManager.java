/*
 * Keeps a shared record of which player has tied up which other player, and which tied players are
 * being led. The record is stored as world saved data in the overworld's data storage. The static
 * entry points fetch that one instance through get, change its maps and the victim's persistent
 * NBT flags, then mark it dirty. tickAll moves led victims after their bandit and then advances
 * the timed self-release and scissors-release sessions. isTied reads only the victim's "rm_tied"
 * flag, not the maps, so the flag and the tiedPlayers entry must be changed together. Only
 * tiedPlayers and leadingMap are written to disk.
 */
package com.cyravik.russianmoneymod.bandit;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class BanditManager extends SavedData {
    /**
     * Storage key under which get looks up and creates this saved data.
     */
    private static final String DATA_NAME = "russianmoneymod_bandits";

    // UUID связанного игрока -> информация о связывании
    private final Map<UUID, BanditInfo> tiedPlayers = new HashMap<>();
    // UUID ведомого игрока -> UUID бандита, который его ведёт
    private final Map<UUID, UUID> leadingMap = new HashMap<>();
    // Активные процессы самоосвобождения (UUID игрока -> сессия)
    private final Map<UUID, UntieSession> activeUntie = new HashMap<>();
    // Активные процессы освобождения ножницами (UUID жертвы -> сессия)
    private final Map<UUID, ScissorsUntieSession> activeScissorsUntie = new HashMap<>();

    /**
     * On the client a new empty instance is returned that nobody else shares or saves, so
     * client-side queries see no tied players. On the server the overworld's storage is always
     * used, whatever level is passed in, so every dimension shares one instance. The loader lambda
     * ignores the provider and delegates to load.
     */
    public static BanditManager get(Level level) {
        if (level.isClientSide) return new BanditManager();
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(BanditManager::new, (tag, provider) -> {
                    BanditManager bm = new BanditManager();
                    bm.load(tag);
                    return bm;
                }),
                DATA_NAME
        );
    }

    /**
     * One tie record, keyed in tiedPlayers by victimId. tiedAt is wall-clock time and is not
     * saved, so after a reload it holds the load time. isLeading is kept alongside the victim's
     * presence in leadingMap.
     */
    public static class BanditInfo {
        public final UUID victimId;
        public final UUID banditId;
        public final long tiedAt;
        public boolean isLeading = false;

        public BanditInfo(UUID victimId, UUID banditId) {
            this.victimId = victimId;
            this.banditId = banditId;
            this.tiedAt = System.currentTimeMillis();
        }
    }

    /**
     * A self-release attempt. isMoving is sticky: once set, the next tickUntie pass ends the
     * session.
     */
    public static class UntieSession {
        public final UUID victimId;
        public final long startTime;
        public boolean isMoving = false;

        public UntieSession(UUID victimId) {
            this.victimId = victimId;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Integer division truncates, so 2999 ms elapsed reads as 2 seconds.
         */
        public int getElapsedSeconds() {
            return (int)((System.currentTimeMillis() - startTime) / 1000);
        }
    }

    /**
     * A release by another player, keyed by victim. It is timed and checked for movement like
     * UntieSession, but it also tracks the rescuer.
     */
    public static class ScissorsUntieSession {
        public final UUID victimId;
        public final UUID rescuerId;
        public final long startTime;
        public boolean isMoving = false;

        public ScissorsUntieSession(UUID victimId, UUID rescuerId) {
            this.victimId = victimId;
            this.rescuerId = rescuerId;
            this.startTime = System.currentTimeMillis();
        }

        public int getElapsedSeconds() {
            return (int)((System.currentTimeMillis() - startTime) / 1000);
        }
    }

    /**
     * Tying a victim who is already tied first runs a full untiePlayer, which notifies the old
     * bandit and plays the break sound. The new record then replaces the old one.
     */
    public static void tiePlayer(ServerPlayer bandit, ServerPlayer victim) {
        BanditManager manager = get(bandit.level());
        if (manager.tiedPlayers.containsKey(victim.getUUID())) {
            untiePlayer(victim);
        }

        manager.tiedPlayers.put(victim.getUUID(), new BanditInfo(victim.getUUID(), bandit.getUUID()));
        manager.setDirty();

        // Each effect lasts Integer.MAX_VALUE ticks, so it stays until clearTiedState removes it.
        // The three false arguments mark the effects as not ambient and hide both their particles
        // and their icon.
        victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Integer.MAX_VALUE, 5, false, false, false));
        victim.addEffect(new MobEffectInstance(MobEffects.JUMP, Integer.MAX_VALUE, 250, false, false, false));
        victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, Integer.MAX_VALUE, 5, false, false, false));
        // This flag is what isTied reads. Without it the victim counts as untied even though a
        // record exists.
        victim.getPersistentData().putBoolean("rm_tied", true);
        victim.getPersistentData().putBoolean("rm_tied_can_interact", false);

        bandit.sendSystemMessage(Component.literal("§a✓ Игрок §e" + victim.getName().getString() + " §aсвязан!"));
        victim.sendSystemMessage(Component.literal("§c§l⚠ ВАС СВЯЗАЛИ!"));
        victim.sendSystemMessage(Component.literal("§7Вы не можете: быстро двигаться, прыгать, использовать предметы"));
        // The time and chance shown are read from the config at this moment. The same values are
        // read again when tickUntie decides the outcome.
        victim.sendSystemMessage(Component.literal("§7Для освобождения нажмите ПКМ по воздуху (" + ServerConfig.COMMON.bandit.untieTimeSeconds.get() + " сек, шанс " + ServerConfig.COMMON.bandit.untieChancePercent.get() + "%)"));

        // A null player argument plays the sound to everyone nearby, the bandit included.
        bandit.level().playSound(null, bandit.blockPosition(), SoundEvents.LEASH_KNOT_PLACE, SoundSource.PLAYERS, 1f, 1f);
    }

    public static void untiePlayer(ServerPlayer victim) {
        BanditManager manager = get(victim.level());
        BanditInfo info = manager.tiedPlayers.remove(victim.getUUID());
        // With no record, only the effects and flags are stripped. No message, sound or dirty mark follows.
        if (info == null) {
            clearTiedState(victim);
            victim.getPersistentData().remove("rm_tied");
            victim.getPersistentData().remove("rm_tied_can_interact");
            victim.getPersistentData().remove("rm_tied_following_bandit");
            return;
        }

        // Dropping the leading entry stops tickFollowing for this victim on the next tick. Any
        // release sessions in activeUntie or activeScissorsUntie stay in place until tickUntie
        // sees the flag gone.
        manager.leadingMap.remove(victim.getUUID());
        clearTiedState(victim);
        victim.getPersistentData().remove("rm_tied");
        victim.getPersistentData().remove("rm_tied_can_interact");
        victim.getPersistentData().remove("rm_tied_following_bandit");

        // The bandit is looked up through the victim's server. If the bandit is offline, no notice
        // is sent.
        ServerPlayer bandit = victim.getServer().getPlayerList().getPlayer(info.banditId);
        if (bandit != null) {
            bandit.sendSystemMessage(Component.literal("§c§l⚠ Игрок §e" + victim.getName().getString() + " §cосвободился!"));
        }
        victim.level().playSound(null, victim.blockPosition(), SoundEvents.CHAIN_BREAK, SoundSource.PLAYERS, 1f, 1f);
        manager.setDirty();
    }

    /**
     * Removes these effect types whatever their source, so a slowness, jump boost or weakness
     * effect from elsewhere is lost as well.
     */
    private static void clearTiedState(ServerPlayer player) {
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.JUMP);
        player.removeEffect(MobEffects.WEAKNESS);
    }

    /**
     * Leading needs a tie record, and only the player recorded as the tying bandit may start it.
     * The isLeading field, the leadingMap entry and the NBT flag are all set together.
     */
    public static void startLeading(ServerPlayer bandit, ServerPlayer victim) {
        BanditManager manager = get(bandit.level());
        BanditInfo info = manager.tiedPlayers.get(victim.getUUID());
        if (info == null || !info.banditId.equals(bandit.getUUID())) {
            bandit.sendSystemMessage(Component.literal("§c✖ Вы не можете вести этого игрока!"));
            return;
        }
        info.isLeading = true;
        manager.leadingMap.put(victim.getUUID(), bandit.getUUID());
        victim.getPersistentData().putBoolean("rm_tied_following_bandit", true);
        manager.setDirty();
        bandit.sendSystemMessage(Component.literal("§a✓ Вы ведёте §e" + victim.getName().getString()));
        victim.sendSystemMessage(Component.literal("§7Вас ведёт §e" + bandit.getName().getString()));
    }

    /**
     * Clears the leading state and sends the message even when the victim was not being led or has
     * no record.
     */
    public static void stopLeading(ServerPlayer bandit, ServerPlayer victim) {
        BanditManager manager = get(bandit.level());
        BanditInfo info = manager.tiedPlayers.get(victim.getUUID());
        if (info != null) info.isLeading = false;
        manager.leadingMap.remove(victim.getUUID());
        victim.getPersistentData().remove("rm_tied_following_bandit");
        manager.setDirty();
        bandit.sendSystemMessage(Component.literal("§7Вы перестали вести §e" + victim.getName().getString()));
    }

    /**
     * getBoolean returns false when the key is absent, so a player never tied reads as untied.
     */
    public static boolean isTied(ServerPlayer player) {
        return player.getPersistentData().getBoolean("rm_tied");
    }

    /**
     * Looks only at leadingMap. The tie flag is not checked.
     */
    public static boolean isFollowing(ServerPlayer player) {
        BanditManager manager = get(player.level());
        return manager.leadingMap.containsKey(player.getUUID());
    }

    /**
     * Returns null when there is no record, even if the "rm_tied" flag is still set.
     */
    public static UUID getTyingBandit(ServerPlayer victim) {
        BanditManager manager = get(victim.level());
        BanditInfo info = manager.tiedPlayers.get(victim.getUUID());
        return info != null ? info.banditId : null;
    }

    // ==================== САМООСВОБОЖДЕНИЕ ====================

    public static boolean startUntie(ServerPlayer victim) {
        // Refused when the victim is not flagged as tied, or when a self-release session is
        // already running. Only the second check needs the manager.
        if (!isTied(victim)) {
            victim.sendSystemMessage(Component.literal("§c✖ Вы не связаны!"));
            return false;
        }
        BanditManager manager = get(victim.level());
        if (manager.activeUntie.containsKey(victim.getUUID())) {
            victim.sendSystemMessage(Component.literal("§c✖ Вы уже пытаетесь освободиться!"));
            return false;
        }
        // The countdown starts here, and tickUntie measures elapsed time from this moment.
        manager.activeUntie.put(victim.getUUID(), new UntieSession(victim.getUUID()));
        manager.setDirty();
        int time = ServerConfig.COMMON.bandit.untieTimeSeconds.get();
        victim.sendSystemMessage(Component.literal("§e⏳ Освобождение... " + time + " сек. НЕ ДВИГАЙТЕСЬ!"));
        return true;
    }

    // ==================== ОСВОБОЖДЕНИЕ НОЖНИЦАМИ ====================

    public static boolean startScissorsUntie(ServerPlayer rescuer, ServerPlayer victim) {
        // Same guards as startUntie, plus a ban on self-rescue. Sessions are keyed by victim in
        // their own map, so one scissors session and one self-release session can run at once for
        // the same victim.
        if (!isTied(victim)) {
            rescuer.sendSystemMessage(Component.literal("§c✖ Игрок не связан!"));
            return false;
        }

        // Нельзя освобождать ножницами самого себя
        if (rescuer.equals(victim)) {
            rescuer.sendSystemMessage(Component.literal("§c✖ Нельзя освободить самого себя ножницами!"));
            return false;
        }

        BanditManager manager = get(rescuer.level());
        // Only one rescuer per victim. One rescuer could still hold sessions on several victims.
        if (manager.activeScissorsUntie.containsKey(victim.getUUID())) {
            rescuer.sendSystemMessage(Component.literal("§c✖ Уже кто-то освобождает этого игрока!"));
            return false;
        }

        manager.activeScissorsUntie.put(victim.getUUID(), new ScissorsUntieSession(victim.getUUID(), rescuer.getUUID()));
        manager.setDirty();

        int time = ServerConfig.COMMON.bandit.scissorsUntieTimeSeconds.get();
        rescuer.sendSystemMessage(Component.literal("§e⏳ Освобождение ножницами... " + time + " сек. НЕ ДВИГАЙТЕСЬ!"));
        victim.sendSystemMessage(Component.literal("§e⏳ Вас освобождают ножницами... " + time + " сек."));
        return true;
    }

    // ==================== ГЛОБАЛЬНОЕ ОБНОВЛЕНИЕ ====================

    private void tickUntie() {
        // Самоосвобождение
        if (!activeUntie.isEmpty()) {
            // Finished sessions are collected and removed after the loop, because removing from
            // activeUntie while iterating its entrySet would throw
            // ConcurrentModificationException. untiePlayer inside the loop touches only
            // tiedPlayers and leadingMap.
            List<UUID> toRemove = new ArrayList<>();
            for (Map.Entry<UUID, UntieSession> entry : activeUntie.entrySet()) {
                UUID victimId = entry.getKey();
                UntieSession session = entry.getValue();
                ServerPlayer victim = getPlayer(victimId);

                // An offline or dead victim ends the session silently.
                if (victim == null || !victim.isAlive()) { toRemove.add(victimId); continue; }
                // Covers a victim freed some other way, such as by scissors, while this session
                // ran.
                if (!isTied(victim)) {
                    victim.sendSystemMessage(Component.literal("§a✓ Вы освободились!"));
                    toRemove.add(victimId);
                    continue;
                }
                // Movement is sampled on every pass, so one tick of walking cancels the attempt.
                if (isPlayerMoving(victim)) session.isMoving = true;
                if (session.isMoving) {
                    victim.displayClientMessage(Component.literal("§c✖ Не двигайтесь! Освобождение прервано."), true);
                    toRemove.add(victimId);
                    continue;
                }

                // With untieTimeSeconds at 10, after 4.5 s elapsed is 4 and the action bar shows
                // 6. From 10 s on, the chance roll below is made.
                int elapsed = session.getElapsedSeconds();
                int maxTime = ServerConfig.COMMON.bandit.untieTimeSeconds.get();
                int remaining = maxTime - elapsed;
                if (remaining > 0) {
                    victim.displayClientMessage(Component.literal("§e⏳ Освобождение: §a" + remaining + " сек"), true);
                }
                if (elapsed >= maxTime) {
                    int chance = ServerConfig.COMMON.bandit.untieChancePercent.get();
                    // Math.random() * 100 lies in [0, 100). A chance of 30 succeeds about 30% of
                    // the time, 0 never succeeds and 100 always does.
                    if (Math.random() * 100 < chance) {
                        untiePlayer(victim);
                        victim.sendSystemMessage(Component.literal("§a§l✓ ВЫ ОСВОБОДИЛИСЬ!"));
                    } else {
                        victim.sendSystemMessage(Component.literal("§c✖ Освобождение не удалось! Попробуйте снова."));
                    }
                    // The session ends whether the roll succeeds or fails, so a failed roll needs
                    // a new startUntie.
                    toRemove.add(victimId);
                }
            }
            for (UUID id : toRemove) activeUntie.remove(id);
            if (!toRemove.isEmpty()) setDirty();
        }

        // Освобождение ножницами
        if (!activeScissorsUntie.isEmpty()) {
            List<UUID> toRemove = new ArrayList<>();
            for (Map.Entry<UUID, ScissorsUntieSession> entry : activeScissorsUntie.entrySet()) {
                UUID victimId = entry.getKey();
                ScissorsUntieSession session = entry.getValue();
                ServerPlayer victim = getPlayer(victimId);
                // Both players must be online and alive for the session to continue.
                ServerPlayer rescuer = getPlayer(session.rescuerId);

                if (victim == null || !victim.isAlive() || rescuer == null || !rescuer.isAlive()) {
                    toRemove.add(victimId);
                    continue;
                }
                if (!isTied(victim)) {
                    rescuer.sendSystemMessage(Component.literal("§a✓ Игрок уже освободился!"));
                    toRemove.add(victimId);
                    continue;
                }
                // Проверка расстояния
                if (rescuer.distanceTo(victim) > 3.0) {
                    rescuer.sendSystemMessage(Component.literal("§c✖ Вы отошли от игрока! Освобождение прервано."));
                    victim.sendSystemMessage(Component.literal("§c✖ Освобождение прервано."));
                    toRemove.add(victimId);
                    continue;
                }
                // Either party moving cancels the session.
                if (isPlayerMoving(rescuer) || isPlayerMoving(victim)) session.isMoving = true;
                if (session.isMoving) {
                    rescuer.displayClientMessage(Component.literal("§c✖ Не двигайтесь! Освобождение прервано."), true);
                    victim.displayClientMessage(Component.literal("§c✖ Освобождение прервано."), true);
                    toRemove.add(victimId);
                    continue;
                }

                int elapsed = session.getElapsedSeconds();
                int maxTime = ServerConfig.COMMON.bandit.scissorsUntieTimeSeconds.get();
                int remaining = maxTime - elapsed;
                if (remaining > 0) {
                    rescuer.displayClientMessage(Component.literal("§e⏳ Освобождение ножницами: §a" + remaining + " сек"), true);
                    victim.displayClientMessage(Component.literal("§e⏳ Освобождение ножницами: §a" + remaining + " сек"), true);
                }
                // Unlike self-release, no chance roll is made: reaching the time always frees the
                // victim.
                if (elapsed >= maxTime) {
                    untiePlayer(victim);
                    rescuer.sendSystemMessage(Component.literal("§a§l✓ ВЫ ОСВОБОДИЛИ ИГРОКА!"));
                    victim.sendSystemMessage(Component.literal("§a✓ Вас освободили ножницами!"));
                    toRemove.add(victimId);
                }
            }
            for (UUID id : toRemove) activeScissorsUntie.remove(id);
            if (!toRemove.isEmpty()) setDirty();
        }
    }

    /**
     * Compares against the previous-tick position xo/zo, horizontally only, so jumping or falling
     * straight down does not count. The threshold 0.001 on the squared distance is about 0.032
     * blocks per tick.
     */
    private static boolean isPlayerMoving(ServerPlayer player) {
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        return dx * dx + dz * dz > 0.001;
    }

    /**
     * Uses the server held by the mod class and returns null while that is not set.
     */
    private static ServerPlayer getPlayer(UUID uuid) {
        if (RussianMoneyMod.getServer() == null) return null;
        return RussianMoneyMod.getServer().getPlayerList().getPlayer(uuid);
    }

    // ==================== ВЕДЕНИЕ ====================

    public void tickFollowing(ServerPlayer player) {
        if (!leadingMap.containsKey(player.getUUID())) return;
        UUID banditId = leadingMap.get(player.getUUID());
        ServerPlayer bandit = getPlayer(banditId);
        // An offline or dead bandit clears all three leading markers and marks the data dirty, so
        // the victim is no longer pulled.
        if (bandit == null || !bandit.isAlive()) {
            leadingMap.remove(player.getUUID());
            player.getPersistentData().remove("rm_tied_following_bandit");
            BanditInfo info = tiedPlayers.get(player.getUUID());
            if (info != null) info.isLeading = false;
            player.sendSystemMessage(Component.literal("§cВас перестали вести"));
            setDirty();
            return;
        }
        double distance = player.distanceTo(bandit);
        // A different dimension or a gap over 8 blocks teleports the victim onto the bandit. The
        // victim keeps their own facing.
        if (player.level() != bandit.level() || distance > 8.0) {
            player.teleportTo(bandit.serverLevel(), bandit.getX(), bandit.getY(), bandit.getZ(), player.getYRot(), player.getXRot());
            player.sendSystemMessage(Component.literal("§c⚠ Не отставайте!"));
        } else if (distance > 2.0) {
            double dx = bandit.getX() - player.getX();
            double dz = bandit.getZ() - player.getZ();
            double dy = bandit.getY() - player.getY();
            double factor = 0.3 * Math.min(1.0, distance / 2.0);
            player.setDeltaMovement(dx * factor, dy * factor, dz * factor);
            // Marks the velocity to be sent to the client, which would otherwise keep predicting
            // its own motion.
            player.hurtMarked = true; // Для клиента
        }
        // When the bandit is rising faster than 0.1 and the victim is on the ground, the victim
        // jumps too, so they can follow up a step.
        if (bandit.getDeltaMovement().y > 0.1 && player.onGround()) {
            player.jumpFromGround();
        }
    }

    /**
     * Iterates every online player on the server, not only those in this level. Following runs
     * only for players who are both flagged tied and in leadingMap, and each call then advances
     * all release sessions once.
     */
    public static void tickAll(ServerLevel level) {
        BanditManager manager = get(level);
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            if (isTied(player) && manager.leadingMap.containsKey(player.getUUID())) {
                manager.tickFollowing(player);
            }
        }
        manager.tickUntie();
    }

    // ==================== СОХРАНЕНИЕ ====================

    @Override
    public @NotNull CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Each tie is stored under the victim's UUID string with the bandit and the leading flag.
        // tiedAt and the release sessions are not written, so sessions do not survive a reload.
        CompoundTag tiedTag = new CompoundTag();
        for (Map.Entry<UUID, BanditInfo> entry : tiedPlayers.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("bandit", entry.getValue().banditId);
            ct.putBoolean("leading", entry.getValue().isLeading);
            tiedTag.put(entry.getKey().toString(), ct);
        }
        tag.put("tied", tiedTag);
        CompoundTag leadTag = new CompoundTag();
        for (Map.Entry<UUID, UUID> entry : leadingMap.entrySet()) {
            leadTag.putUUID(entry.getKey().toString(), entry.getValue());
        }
        tag.put("leading", leadTag);
        return tag;
    }

    /**
     * All four maps are cleared first, so loading replaces state rather than merging with it.
     */
    public void load(CompoundTag tag) {
        tiedPlayers.clear();
        leadingMap.clear();
        activeUntie.clear();
        activeScissorsUntie.clear();
        if (tag.contains("tied")) {
            CompoundTag tiedTag = tag.getCompound("tied");
            for (String key : tiedTag.getAllKeys()) {
                // A malformed key or entry is skipped on its own, without failing the rest of the
                // load.
                try {
                    CompoundTag ct = tiedTag.getCompound(key);
                    UUID victimId = UUID.fromString(key);
                    UUID banditId = ct.getUUID("bandit");
                    BanditInfo info = new BanditInfo(victimId, banditId);
                    info.isLeading = ct.getBoolean("leading");
                    tiedPlayers.put(victimId, info);
                } catch (Exception ignored) {}
            }
        }
        if (tag.contains("leading")) {
            CompoundTag leadTag = tag.getCompound("leading");
            for (String key : leadTag.getAllKeys()) {
                // An entry with a bad key or a missing UUID is skipped, and leadingMap is not
                // checked against tiedPlayers here.
                try { leadingMap.put(UUID.fromString(key), leadTag.getUUID(key)); } catch (Exception ignored) {}
            }
        }
    }
}
