/*
 * Keeps the server's jail state (cells, prisoners, releases still owed to offline players, a
 * transfer zone, and release and escape points) as saved world data in the overworld's storage, so
 * it survives restarts. Jailing picks a free cell, records a Prisoner with a wall-clock release
 * time, marks the cell occupied, writes jail keys into the player's persistent data and teleports
 * him onto the cell. A periodic checkPrisoners releases expired terms, and checkPrisonerPosition
 * pulls prisoners back when they stray. Release frees the cell and restores an online player at
 * once, or queues the restore in releasedOffline until finishOfflineRelease runs. Methods that
 * change cells, prisoners or points call setDirty so save writes them to NBT, and load rebuilds
 * them, cell occupancy included.
 */
package com.cyravik.russianmoneymod.jail.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * One instance per server, obtained through get; the cell and prisoner maps must stay in step,
 * because a prisoner's cellId names the cell whose occupant is that prisoner's UUID.
 */
public class JailSystem extends SavedData {
    /**
     * Storage key used by get both to create and to reload the data, so changing it starts from an
     * empty jail on existing worlds.
     */
    private static final String DATA_NAME = "russianmoneymod_jail";
    /**
     * Keyed by cell id, which equals JailCell.id for entries put by createCell and load; HashMap
     * iteration order is unspecified, and getBestCell depends on it.
     */
    private final Map<String, JailCell> cells = new HashMap<>();
    /**
     * Keyed by player UUID; an entry exists exactly while the player counts as jailed for
     * isInJail, checkPrisoners and checkPrisonerPosition.
     */
    private final Map<UUID, Prisoner> prisoners = new HashMap<>();
    // Releases of prisoners who were offline, keyed by UUID: the game mode to restore and byAdmin.
    private CompoundTag releasedOffline = new CompoundTag();
    /**
     * Box derived from transferZonePos (plus or minus 10 on X and Z, plus or minus 5 on Y); it is
     * not saved itself, and load rebuilds it from the position.
     */
    private AABB transferZone = null;
    /**
     * Centre of the transfer zone, kept because the box is rebuilt from it and because released
     * players are sent here when no release point is set.
     */
    private BlockPos transferZonePos = null;
    /**
     * Where released players are teleported; null lets teleportToReleasePoint fall back to the
     * transfer zone centre.
     */
    private BlockPos releasePoint = null;
    /**
     * Largest straight-line distance in blocks a prisoner may stand from the spot above his cell
     * before checkPrisonerPosition teleports him back.
     */
    private static final int MAX_DISTANCE_FROM_CELL = 7;

    /**
     * On the client, returns a fresh empty instance that is stored nowhere. On the server, always
     * uses the overworld's data storage, so calls from any dimension share one instance;
     * computeIfAbsent builds it with the no-argument constructor when nothing is saved yet, or
     * through the loading lambda when saved data exists.
     */
    public static JailSystem get(Level level) {
        if (level.isClientSide)
            return new JailSystem();
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        JailSystem::new,
                        (compoundTag, provider) -> {
                            // The lookup provider is not needed here; load reads only plain NBT
                            // values.
                            JailSystem jailSystem = new JailSystem();
                            jailSystem.load(compoundTag);
                            return jailSystem;
                        }),
                DATA_NAME);
    }

    public JailSystem() {
    }

    /**
     * Builds an instance straight from a saved tag; it is not registered with any data storage,
     * unlike the result of get.
     */
    public JailSystem(CompoundTag tag) {
        this.load(tag);
    }

    /**
     * Returns null for an unknown id.
     */
    public JailCell getCell(String id) {
        return cells.get(id);
    }

    public Prisoner getPrisoner(UUID playerId) {
        return prisoners.get(playerId);
    }

    /**
     * Returns the live map itself, so callers that change it go around setDirty and the cell
     * occupancy bookkeeping.
     */
    public Map<UUID, Prisoner> getPrisoners() {
        return prisoners;
    }

    /**
     * A named jail position. occupant and isOccupied are always set and cleared together in this
     * file, and cell selection filters on isOccupied.
     */
    public static class JailCell {
        public final String id;
        public final String name;
        public final BlockPos pos;
        public UUID occupant = null;
        public boolean isOccupied = false;

        public JailCell(String id, String name, BlockPos pos) {
            this.id = id;
            this.name = name;
            this.pos = pos;
        }

        /**
         * Builds a multi-line framed block with section-sign colour codes; the occupant's name is
         * looked up from the live player list, so an offline occupant shows a placeholder.
         */
        public String getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Камера: §e").append(name).append("\n");
            sb.append("§f│ §7ID: §7").append(id).append("\n");
            sb.append("§f│ §7Статус: ").append(isOccupied ? "§cЗанята" : "§aСвободна").append("\n");
            sb.append("§f│ §7Координаты: §7X=").append(pos.getX())
                    .append(" Y=").append(pos.getY())
                    .append(" Z=").append(pos.getZ()).append("\n");
            if (occupant != null) {
                String playerName = getPlayerName(occupant);
                sb.append("§f│ §7Заключенный: §e").append(playerName).append("\n");
            }
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return sb.toString();
        }
    }

    /**
     * One jailed player; releaseTime and jailedAt are epoch milliseconds from the system clock, so
     * terms keep running while the server is stopped.
     */
    public static class Prisoner {
        public final UUID playerId;
        public String playerName;
        public String cellId;
        /**
         * Compared against System.currentTimeMillis in checkPrisoners; load overwrites it with the
         * saved value.
         */
        public long releaseTime;
        public String jailedBy;
        public String reason;
        public long jailedAt;
        /**
         * The mode that release restores with setGameMode; the constructor overwrites this default
         * with the caller's value.
         */
        public GameType previousGameMode = GameType.SURVIVAL;

        public Prisoner(UUID playerId, String playerName, String cellId, long minutes,
                        String jailedBy, String reason, GameType previousMode) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.cellId = cellId;
            // minutes is a long, so the product is computed in long arithmetic; for example, 30
            // minutes adds 30 * 60 * 1000 = 1,800,000 ms to now.
            this.releaseTime = System.currentTimeMillis() + minutes * 60 * 1000;
            this.jailedBy = jailedBy;
            this.reason = reason;
            this.jailedAt = System.currentTimeMillis();
            this.previousGameMode = previousMode;
        }

        public long getRemainingMinutes() {
            // Integer division truncates: 90 seconds left gives 1 minute, and a past release time
            // gives a negative value that is clamped to 0.
            long remaining = (releaseTime - System.currentTimeMillis()) / (60 * 1000);
            return Math.max(0, remaining);
        }

        public long getRemainingSeconds() {
            long remaining = (releaseTime - System.currentTimeMillis()) / 1000;
            return Math.max(0, remaining);
        }

        /**
         * Picks the largest non-zero unit as the first field: 3725 s gives 1 h 2 m 5 s, 65 s gives
         * 1 m 5 s, and 0 gives 0 s.
         */
        public String getFormattedTime() {
            long remaining = getRemainingSeconds();
            long hours = remaining / 3600;
            long minutes = (remaining % 3600) / 60;
            long seconds = remaining % 60;
            if (hours > 0) {
                return String.format("§e%dч %dм %dс", hours, minutes, seconds);
            } else if (minutes > 0) {
                return String.format("§e%dм %dс", minutes, seconds);
            } else {
                return String.format("§e%dс", seconds);
            }
        }

        public String getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Заключенный: §e").append(playerName).append("\n");
            sb.append("§f│ §7Камера: §e").append(cellId).append("\n");
            sb.append("§f│ §7Осталось: ").append(getFormattedTime()).append("\n");
            // A null reason shows a placeholder; a reason loaded from disk is never null, because
            // save writes null as an empty string.
            sb.append("§f│ §7Причина: §7").append(reason != null ? reason : "Не указана").append("\n");
            sb.append("§f│ §7Посадил: §7").append(jailedBy).append("\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return sb.toString();
        }
    }

    /**
     * Fails on a duplicate id or when the configured maxCells is reached; with maxCells 5 and five
     * cells, the sixth is refused. The cell starts free.
     */
    public boolean createCell(String id, String name, BlockPos pos) {
        if (cells.containsKey(id))
            return false;
        if (cells.size() >= ServerConfig.COMMON.jail.maxCells.get())
            return false;
        cells.put(id, new JailCell(id, name, pos));
        setDirty();
        RussianMoneyMod.LOGGER.info("Создана тюремная камера: {} ({})", name, id);
        return true;
    }

    public boolean deleteCell(String id) {
        // Removed before the occupant is released, so releasePrisoner no longer finds the cell and
        // skips clearing it. The player is still released as if by an admin.
        JailCell cell = cells.remove(id);
        if (cell == null)
            return false;
        if (cell.occupant != null) {
            releasePrisoner(cell.occupant, true);
        }
        setDirty();
        RussianMoneyMod.LOGGER.info("Удалена тюремная камера: {}", id);
        return true;
    }

    /**
     * Free cells in map iteration order; the stream's toList result is unmodifiable.
     */
    public List<JailCell> getAvailableCells() {
        return cells.values().stream()
                .filter(c -> !c.isOccupied)
                .toList();
    }

    /**
     * Returns the first free cell in HashMap order, with no regard to position, or null when every
     * cell is taken or none exists.
     */
    public JailCell getBestCell() {
        return cells.values().stream()
                .filter(c -> !c.isOccupied)
                .findFirst()
                .orElse(null);
    }

    /**
     * Occupied count is derived as total minus free: four cells with one free print 4, 1 and 3.
     */
    public String getCellsList() {
        if (cells.isEmpty())
            return "§7Тюремные камеры не созданы";
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     ТЮРЕМНЫЕ КАМЕРЫ      ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        int available = 0;
        for (JailCell cell : cells.values()) {
            if (!cell.isOccupied)
                available++;
            sb.append(cell.getFormattedInfo());
        }
        sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
        sb.append("§f│ §7Всего: §e").append(cells.size())
                .append(" §7| Свободно: §a").append(available)
                .append(" §7| Занято: §c").append(cells.size() - available).append("\n");
        sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        return sb.toString();
    }

    /**
     * Checks run in this order: jailing oneself, already jailed, then a free cell; cuffs are
     * removed after that. A failure returns false and messages the admin.
     */
    public boolean jailPlayer(ServerPlayer admin, ServerPlayer target, int minutes, String reason) {
        // Compared by UUID, so this holds even if the two player objects differ.
        if (admin.getUUID().equals(target.getUUID())) {
            admin.sendSystemMessage(Component.literal(" §c✖ Нельзя посадить самого себя!"));
            return false;
        }
        if (prisoners.containsKey(target.getUUID())) {
            admin.sendSystemMessage(Component.literal(" §c✖ Игрок уже находится в тюрьме!"));
            return false;
        }
        // Picked before any state changes, so a failed lookup leaves the player untouched apart
        // from the admin's message.
        JailCell cell = getBestCell();
        if (cell == null) {
            admin.sendSystemMessage(Component.literal(" §c✖ Нет свободных камер!"));
            return false;
        }
        // Cuffs are removed only once a free cell has been found.
        if (HandcuffManager.isCuffed(target)) {
            HandcuffManager.releaseSuspect(target);
            RussianMoneyMod.LOGGER.info("Наручники сняты с {} при посадке в тюрьму", target.getName().getString());
        }
        // Captured so release can set the player back to this mode later.
        GameType previousMode = target.gameMode.getGameModeForPlayer();
        Prisoner prisoner = new Prisoner(
                target.getUUID(),
                target.getName().getString(),
                cell.id,
                minutes,
                admin.getName().getString(),
                reason,
                previousMode);
        // Prisoner map and cell occupancy are updated together to keep the pairing rule between
        // them.
        prisoners.put(target.getUUID(), prisoner);
        cell.occupant = target.getUUID();
        cell.isOccupied = true;
        // These four persistent-data keys mark the jailed player for other code; releasePlayer
        // removes all four, and checkPrisoners refreshes jail_time.
        target.getPersistentData().putBoolean("rm_in_jail", true);
        // A snapshot in seconds taken right after the Prisoner is built, so it is roughly minutes
        // times 60.
        target.getPersistentData().putLong("jail_time", prisoner.getRemainingSeconds());
        target.getPersistentData().putString("jail_reason", reason != null ? reason : "");
        // Packed with BlockPos.asLong, the same encoding save uses for cell positions.
        target.getPersistentData().putLong("jail_cell_pos", cell.pos.asLong());
        target.setInvulnerable(true);
        // Adding 0.5 centres the player on the block, and adding 1 stands him on top of it;
        // transferPrisoner and checkPrisonerPosition use the same target.
        target.teleportTo(cell.pos.getX() + 0.5, cell.pos.getY() + 1, cell.pos.getZ() + 0.5);
        // Runs after the teleport, so the sound and smoke appear at the cell.
        playJailEffects(target, cell.pos);
        setDirty();
        sendJailMessages(admin, target, cell, minutes, reason);
        RussianMoneyMod.LOGGER.info("Игрок {} посажен в тюрьму администратором {} на {} мин",
                target.getName().getString(), admin.getName().getString(), minutes);
        return true;
    }

    /**
     * With a particle count of 0, the server treats the three offset values as one motion vector
     * and the last argument as its speed. Each of the ten puffs drifts up with a random horizontal
     * tilt of at most 0.25.
     */
    private void playJailEffects(ServerPlayer target, BlockPos cellPos) {
        target.level().playSound(null, target.blockPosition(),
                SoundEvents.IRON_DOOR_CLOSE, SoundSource.PLAYERS, 1.0F, 1.0F);
        for (int i = 0; i < 10; i++) {
            target.serverLevel().sendParticles(
                    ParticleTypes.SMOKE,
                    target.getX(),
                    target.getY() + 1,
                    target.getZ(),
                    0,
                    (Math.random() - 0.5) * 0.5,
                    0.2,
                    (Math.random() - 0.5) * 0.5,
                    1.0);
        }
    }

    /**
     * The admin and the target always get their summary; other online players get a one-line
     * notice only when notifyOnJail is enabled.
     */
    private void sendJailMessages(ServerPlayer admin, ServerPlayer target, JailCell cell, int minutes, String reason) {
        admin.sendSystemMessage(Component.literal(""));
        admin.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        admin.sendSystemMessage(Component.literal("§a§l║     ИГРОК ПОСАЖЕН        ║"));
        admin.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        admin.sendSystemMessage(Component.literal(" §fИгрок: §e" + target.getName().getString()));
        admin.sendSystemMessage(Component.literal(" §fКамера: §e" + cell.name));
        admin.sendSystemMessage(Component.literal(" §fСрок: §e" + minutes + " мин"));
        admin.sendSystemMessage(Component.literal(" §fПричина: §7" + (reason != null ? reason : "Не указана")));
        admin.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendSystemMessage(Component.literal("§c§l║     ВЫ ПОСАЖЕНЫ В ТЮРЬМУ  ║"));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendSystemMessage(Component.literal(" §fСрок: §e" + minutes + " минут"));
        target.sendSystemMessage(Component.literal(" §fПричина: §7" + (reason != null ? reason : "Не указана")));
        target.sendSystemMessage(Component.literal(""));
        if (ServerConfig.COMMON.jail.notifyOnJail.get()) {
            for (ServerPlayer player : admin.getServer().getPlayerList().getPlayers()) {
                if (!player.equals(admin) && !player.equals(target)) {
                    player.sendSystemMessage(Component.literal(
                            " §7Игрок §e" + target.getName().getString() +
                                    " §7посажен в тюрьму на §e" + minutes + " §7мин"));
                }
            }
        }
    }

    public boolean releasePrisoner(UUID playerId, boolean byAdmin) {
        // Removing first makes a second call for the same player return false without side
        // effects.
        Prisoner prisoner = prisoners.remove(playerId);
        if (prisoner == null)
            return false;
        JailCell cell = cells.get(prisoner.cellId);
        // The cell may already be gone, for example during deleteCell, in which case only the
        // player's side is handled.
        if (cell != null) {
            cell.occupant = null;
            cell.isOccupied = false;
        }
        // Looked up through the server, not a level, so a player in any dimension is found.
        ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(playerId);
        // Only an online player gets the persistent-data keys removed, invulnerability cleared,
        // game mode restored and a teleport now. For an offline player that is kept in
        // releasedOffline and done on his next login (finishOfflineRelease).
        if (player != null) {
            releasePlayer(player, prisoner.previousGameMode, byAdmin);
        } else {
            CompoundTag rt = new CompoundTag();
            // The mode is stored as its numeric id, which finishOfflineRelease turns back with
            // GameType.byId.
            rt.putInt("previousGameMode", prisoner.previousGameMode.getId());
            rt.putBoolean("byAdmin", byAdmin);
            // A later release for the same UUID overwrites this entry, since the key is the UUID
            // string.
            releasedOffline.put(playerId.toString(), rt);
        }
        setDirty();
        // Runs after the prisoner is removed, so the broadcast's exclusion relies on the Prisoner
        // object, not on the map.
        logRelease(prisoner, byAdmin);
        return true;
    }

    /**
     * Does nothing when no release is owed; the entry is removed before the restore, so calling
     * this again on the same login does nothing.
     */
    public void finishOfflineRelease(ServerPlayer player) {
        String key = player.getUUID().toString();
        if (!releasedOffline.contains(key)) return;
        CompoundTag rt = releasedOffline.getCompound(key);
        releasedOffline.remove(key);
        releasePlayer(player, GameType.byId(rt.getInt("previousGameMode")), rt.getBoolean("byAdmin"));
        setDirty();
    }

    /**
     * Order matters for what the player sees: data keys and invulnerability are cleared and the
     * mode restored before the teleport, so the effects and message play at the destination.
     */
    private void releasePlayer(ServerPlayer player, GameType previousGameMode, boolean byAdmin) {
        player.getPersistentData().remove("rm_in_jail");
        player.getPersistentData().remove("jail_time");
        player.getPersistentData().remove("jail_reason");
        player.getPersistentData().remove("jail_cell_pos");
        player.setInvulnerable(false);
        player.setGameMode(previousGameMode);
        teleportToReleasePoint(player);
        playReleaseEffects(player);
        sendReleaseMessage(player, byAdmin);
    }

    /**
     * Release point first, then the transfer zone centre; with neither set, the player stays where
     * he is.
     */
    private void teleportToReleasePoint(ServerPlayer player) {
        if (releasePoint != null) {
            player.teleportTo(releasePoint.getX() + 0.5, releasePoint.getY() + 1, releasePoint.getZ() + 0.5);
        } else if (transferZonePos != null) {
            player.teleportTo(transferZonePos.getX() + 0.5, transferZonePos.getY() + 1, transferZonePos.getZ() + 0.5);
        }
    }

    private void playReleaseEffects(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Fifteen particles scattered within one block either way on X and Z; count 0 makes 0.1 an
        // upward motion.
        for (int i = 0; i < 15; i++) {
            player.serverLevel().sendParticles(
                    ParticleTypes.HAPPY_VILLAGER,
                    player.getX() + (Math.random() - 0.5) * 2,
                    player.getY() + 1,
                    player.getZ() + (Math.random() - 0.5) * 2,
                    0, 0, 0.1, 0, 1.0);
        }
    }

    private void sendReleaseMessage(ServerPlayer player, boolean byAdmin) {
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§a§l║     ВЫ ОСВОБОЖДЕНЫ!       ║"));
        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        if (byAdmin) {
            player.sendSystemMessage(Component.literal(" §fАдминистратор досрочно освободил вас"));
        } else {
            player.sendSystemMessage(Component.literal(" §fСрок наказания истек"));
        }
        player.sendSystemMessage(Component.literal(""));
    }

    /**
     * Logs the release and, when notifyOnRelease is on, tells every online player except the
     * prisoner; the message differs only by whether an admin ended the term early.
     */
    private void logRelease(Prisoner prisoner, boolean byAdmin) {
        if (byAdmin) {
            RussianMoneyMod.LOGGER.info("Игрок {} досрочно освобожден администратором", prisoner.playerName);
            if (ServerConfig.COMMON.jail.notifyOnRelease.get()) {
                for (ServerPlayer onlinePlayer : RussianMoneyMod.getServer().getPlayerList().getPlayers()) {
                    if (!onlinePlayer.getUUID().equals(prisoner.playerId)) {
                        onlinePlayer.sendSystemMessage(Component.literal(
                                " §7Игрок §e" + prisoner.playerName + " §7досрочно освобожден из тюрьмы"));
                    }
                }
            }
        } else {
            RussianMoneyMod.LOGGER.info("Игрок {} освобожден по окончанию срока", prisoner.playerName);
            if (ServerConfig.COMMON.jail.notifyOnRelease.get()) {
                for (ServerPlayer onlinePlayer : RussianMoneyMod.getServer().getPlayerList().getPlayers()) {
                    if (!onlinePlayer.getUUID().equals(prisoner.playerId)) {
                        onlinePlayer.sendSystemMessage(Component.literal(
                                " §7Игрок §e" + prisoner.playerName + " §7освободился по окончанию срока"));
                    }
                }
            }
        }
    }

    public void setTransferZone(BlockPos pos) {
        this.transferZonePos = pos;
        // For a centre of (100, 64, 100), the box spans (90, 59, 90) to (110, 69, 110); load
        // rebuilds it with the same margins, so change both together.
        this.transferZone = new AABB(
                pos.getX() - 10, pos.getY() - 5, pos.getZ() - 10,
                pos.getX() + 10, pos.getY() + 5, pos.getZ() + 10);
        setDirty();
    }

    public boolean isInTransferZone(ServerPlayer player) {
        if (transferZone == null)
            return false;
        // AABB.contains treats the minimum corner as inside and the maximum as outside.
        return transferZone.contains(player.getX(), player.getY(), player.getZ());
    }

    public void setReleasePoint(BlockPos pos) {
        this.releasePoint = pos;
        setDirty();
        RussianMoneyMod.LOGGER.info("Установлена точка выхода из тюрьмы: {}", pos);
    }

    /**
     * Only the target is teleported, and nothing in the maps changes, so no setDirty is needed.
     * The checks stop at the first failure, with a message to the officer.
     */
    public void transferPrisoner(ServerPlayer officer, ServerPlayer target) {
        if (!prisoners.containsKey(target.getUUID())) {
            officer.sendSystemMessage(Component.literal(" §c✖ Этот игрок не в тюрьме!"));
            return;
        }
        // Both players must stand inside the box; with no zone set, isInTransferZone is false and
        // every transfer is refused.
        if (!isInTransferZone(officer) || !isInTransferZone(target)) {
            officer.sendSystemMessage(Component.literal(" §c✖ Оба игрока должны находиться в зоне передачи!"));
            return;
        }
        Prisoner prisoner = prisoners.get(target.getUUID());
        JailCell cell = cells.get(prisoner.cellId);
        if (cell == null) {
            officer.sendSystemMessage(Component.literal(" §c✖ Камера не найдена!"));
            return;
        }
        target.teleportTo(cell.pos.getX() + 0.5, cell.pos.getY() + 1, cell.pos.getZ() + 0.5);
        officer.sendSystemMessage(Component.literal(" §a✓ Заключенный передан в камеру " + cell.name));
        target.sendSystemMessage(Component.literal(" §7Офицер передал вас в камеру"));
        RussianMoneyMod.LOGGER.info("Офицер {} передал заключенного {} в камеру {}",
                officer.getName().getString(), target.getName().getString(), cell.name);
    }

    public void checkPrisoners() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        // Collected first and released afterwards, because releasePrisoner removes from prisoners,
        // and removing while iterating its entrySet would throw ConcurrentModificationException.
        List<UUID> toRelease = new ArrayList<>();
        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            // Inclusive: a prisoner is released on the first check at or after releaseTime,
            // including terms that ran out while the server was stopped.
            if (now >= entry.getValue().releaseTime) {
                toRelease.add(entry.getKey());
            }
        }
        for (UUID uuid : toRelease) {
            releasePrisoner(uuid, false);
            changed = true;
        }
        // Runs after the releases, so only still-jailed online players get jail_time refreshed;
        // offline ones keep their last value.
        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                player.getPersistentData().putLong("jail_time", entry.getValue().getRemainingSeconds());
            }
        }
        if (changed)
            setDirty();
    }

    /**
     * Does nothing for players not in the map or whose cell no longer exists.
     */
    public void checkPrisonerPosition(ServerPlayer player) {
        if (!prisoners.containsKey(player.getUUID()))
            return;
        Prisoner prisoner = prisoners.get(player.getUUID());
        JailCell cell = cells.get(prisoner.cellId);
        if (cell == null)
            return;
        // Measured from the standing spot above the cell: for a cell at (0, 64, 0) the spot is
        // (0.5, 65, 0.5), so a player at (8.5, 65, 0.5) is 8 away and is pulled back, while
        // exactly 7 is allowed.
        double distance = Math.sqrt(
                Math.pow(player.getX() - (cell.pos.getX() + 0.5), 2) +
                        Math.pow(player.getY() - (cell.pos.getY() + 1), 2) +
                        Math.pow(player.getZ() - (cell.pos.getZ() + 0.5), 2));
        if (distance > MAX_DISTANCE_FROM_CELL) {
            player.teleportTo(cell.pos.getX() + 0.5, cell.pos.getY() + 1, cell.pos.getZ() + 0.5);
            // The sound and particles are placed after the teleport, so they play at the cell.
            player.level().playSound(null, player.blockPosition(),
                    SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.sendSystemMessage(Component.literal(" §c⚠ Вы не можете покинуть камеру!"));
            for (int i = 0; i < 8; i++) {
                player.serverLevel().sendParticles(
                        ParticleTypes.PORTAL,
                        player.getX(),
                        player.getY() + 1,
                        player.getZ(),
                        0,
                        (Math.random() - 0.5) * 0.5,
                        0.2,
                        (Math.random() - 0.5) * 0.5,
                        1.0);
            }
        }
    }

    /**
     * Returns null, not an empty string, for a player who is not jailed.
     */
    public String getPrisonerInfo(UUID playerId) {
        Prisoner p = prisoners.get(playerId);
        if (p == null)
            return null;
        return p.getFormattedInfo();
    }

    public String getPrisonersList() {
        if (prisoners.isEmpty())
            return "§7В тюрьме никого нет";
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     ЗАКЛЮЧЕННЫЕ          ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        for (Prisoner p : prisoners.values()) {
            sb.append(p.getFormattedInfo());
        }
        return sb.toString();
    }

    public boolean isInJail(UUID playerId) {
        return prisoners.containsKey(playerId);
    }

    /**
     * Clears both maps first, so reloading replaces state instead of merging. Each cell and
     * prisoner is parsed in its own try block, so one bad entry is logged and skipped without
     * losing the rest.
     */
    public void load(CompoundTag tag) {
        cells.clear();
        prisoners.clear();
        if (tag.contains("cells")) {
            CompoundTag cellsTag = tag.getCompound("cells");
            // The entry key is not used as the id; the id comes from the inner id field.
            for (String key : cellsTag.getAllKeys()) {
                try {
                    CompoundTag ct = cellsTag.getCompound(key);
                    String id = ct.getString("id");
                    String name = ct.getString("name");
                    BlockPos pos = BlockPos.of(ct.getLong("pos"));
                    JailCell cell = new JailCell(id, name, pos);
                    // An unparsable occupant string leaves the cell free here; the prisoners pass
                    // below can still mark it occupied.
                    if (ct.contains("occupant")) {
                        try {
                            cell.occupant = UUID.fromString(ct.getString("occupant"));
                            cell.isOccupied = true;
                        } catch (Exception e) {
                        }
                    }
                    cells.put(id, cell);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки камеры: {}", e.getMessage());
                }
            }
        }
        if (tag.contains("prisoners")) {
            CompoundTag prisonersTag = tag.getCompound("prisoners");
            for (String key : prisonersTag.getAllKeys()) {
                try {
                    // Keys must be UUID strings; a malformed key throws and that prisoner is
                    // skipped.
                    UUID playerId = UUID.fromString(key);
                    CompoundTag pt = prisonersTag.getCompound(key);
                    String playerName = pt.getString("playerName");
                    String cellId = pt.getString("cellId");
                    long releaseTime = pt.getLong("releaseTime");
                    String jailedBy = pt.getString("jailedBy");
                    String reason = pt.getString("reason");
                    long jailedAt = pt.getLong("jailedAt");
                    int previousGameMode = pt.getInt("previousGameMode");
                    GameType gameType = GameType.byId(previousGameMode);
                    // Built with 0 minutes and then given the saved times, so a loaded term is not
                    // restarted from now.
                    Prisoner p = new Prisoner(playerId, playerName, cellId, 0, jailedBy, reason, gameType);
                    p.releaseTime = releaseTime;
                    p.jailedAt = jailedAt;
                    prisoners.put(playerId, p);
                    // Cells are loaded first so that this lookup can restore occupancy from the
                    // prisoner's side.
                    JailCell cell = cells.get(cellId);
                    if (cell != null) {
                        cell.occupant = playerId;
                        cell.isOccupied = true;
                    }
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки заключенного: {}", e.getMessage());
                }
            }
        }
        // CompoundTag.getCompound yields an empty tag when the key is missing, so data saved
        // without this key still loads.
        releasedOffline = tag.getCompound("releasedOffline");
        if (tag.contains("transferZone")) {
            try {
                CompoundTag zt = tag.getCompound("transferZone");
                // Only the centre is stored; the box is rebuilt with the same margins as
                // setTransferZone.
                this.transferZonePos = BlockPos.of(zt.getLong("pos"));
                this.transferZone = new AABB(
                        transferZonePos.getX() - 10, transferZonePos.getY() - 5, transferZonePos.getZ() - 10,
                        transferZonePos.getX() + 10, transferZonePos.getY() + 5, transferZonePos.getZ() + 10);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки зоны передачи: {}", e.getMessage());
            }
        }
        if (tag.contains("releasePoint")) {
            try {
                this.releasePoint = BlockPos.of(tag.getLong("releasePoint"));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки точки выхода: {}", e.getMessage());
            }
        }
        // escapePoint is declared further down in the class, and the field initializer has already
        // run by the time load is called.
        if (tag.contains("escapePoint")) {
            try {
                this.escapePoint = BlockPos.of(tag.getLong("escapePoint"));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки точки побега: {}", e.getMessage());
            }
        }
        RussianMoneyMod.LOGGER.info("Загружено камер: {}, заключенных: {}", cells.size(), prisoners.size());
    }

    /**
     * Writes into the given tag; empty maps still produce empty cells and prisoners compounds,
     * which load accepts.
     */
    @NotNull
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag cellsTag = new CompoundTag();
        for (JailCell cell : cells.values()) {
            try {
                CompoundTag ct = new CompoundTag();
                ct.putString("id", cell.id);
                ct.putString("name", cell.name);
                ct.putLong("pos", cell.pos.asLong());
                if (cell.occupant != null) {
                    ct.putString("occupant", cell.occupant.toString());
                }
                // Stored under the cell id; load ignores this key and reads the inner id field.
                cellsTag.put(cell.id, ct);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения камеры {}: {}", cell.id, e.getMessage());
            }
        }
        tag.put("cells", cellsTag);
        CompoundTag prisonersTag = new CompoundTag();
        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            try {
                CompoundTag pt = new CompoundTag();
                Prisoner p = entry.getValue();
                pt.putString("playerName", p.playerName);
                pt.putString("cellId", p.cellId);
                pt.putLong("releaseTime", p.releaseTime);
                pt.putString("jailedBy", p.jailedBy);
                // A null reason becomes an empty string, so after a reload the reason is empty
                // rather than null.
                pt.putString("reason", p.reason != null ? p.reason : "");
                pt.putLong("jailedAt", p.jailedAt);
                pt.putInt("previousGameMode", p.previousGameMode.getId());
                // The UUID string key is the only place the player id is stored for a prisoner.
                prisonersTag.put(entry.getKey().toString(), pt);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения заключенного {}: {}", entry.getKey(), e.getMessage());
            }
        }
        tag.put("prisoners", prisonersTag);
        // Written even when empty, so the key is always present in saved data.
        tag.put("releasedOffline", releasedOffline);
        if (transferZonePos != null) {
            try {
                CompoundTag zt = new CompoundTag();
                // Only the centre is written, inside its own compound under the pos key, which
                // load expects.
                zt.putLong("pos", transferZonePos.asLong());
                tag.put("transferZone", zt);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения зоны передачи: {}", e.getMessage());
            }
        }
        if (releasePoint != null) {
            try {
                tag.putLong("releasePoint", releasePoint.asLong());
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения точки выхода: {}", e.getMessage());
            }
        }
        if (escapePoint != null) {
            try {
                tag.putLong("escapePoint", escapePoint.asLong());
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения точки побега: {}", e.getMessage());
            }
        }
        RussianMoneyMod.LOGGER.info("Сохранено камер: {}, заключенных: {}", cells.size(), prisoners.size());
        return tag;
    }

    /**
     * Returns a placeholder both when no server is available and when the player is offline.
     */
    private static String getPlayerName(UUID uuid) {
        if (RussianMoneyMod.getServer() == null)
            return "Неизвестно";
        ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(uuid);
        return player != null ? player.getName().getString() : "Неизвестно";
    }

    /**
     * Set by setEscapePoint and written and read by save and load under the escapePoint key.
     */
    private BlockPos escapePoint = null;

    public void setEscapePoint(BlockPos pos) {
        this.escapePoint = pos;
        setDirty();
        RussianMoneyMod.LOGGER.info("Установлена точка побега из тюрьмы: {}", pos);
    }

    /**
     * Null until an escape point is set or loaded.
     */
    public BlockPos getEscapePoint() {
        return escapePoint;
    }
}
