/*
 * Keeps the server's jail state in one SavedData object fetched through get: named cells, prisoner
 * records, a transfer zone, a release point and an escape point. jailPlayer picks a free cell,
 * records a Prisoner keyed by UUID, tags the player's persistent data and sends them to the cell.
 * checkPrisoners is meant to run repeatedly; it releases records whose releaseTime has passed and
 * refreshes the remaining-time tag, while checkPrisonerPosition pulls back a prisoner who strays.
 * releasePrisoner undoes a jailing, and each method that changes stored state then calls m_77762_.
 * A JailCell's occupancy fields and the prisoners map describe the same link and are updated
 * together; load rebuilds both from the tag written by m_7176_.
 */
package com.cyravik.russianmoneymod.jail;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.JailConfig;
import com.cyravik.russianmoneymod.police.HandcuffManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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

public class JailSystem extends SavedData {

    /**
     * Name under which get looks this data up in the level's storage; data saved under an earlier
     * name would no longer be found by get.
     */
    private static final String DATA_NAME = "russianmoneymod_jail";

    /**
     * Keyed by cell id, the same string as JailCell.id; load keys entries by the stored id, not by
     * the tag key.
     */
    private final Map<String, JailCell> cells = new HashMap<>();
    /**
     * One record per jailed player; being in this map is what isInJail and every jail check test,
     * and each record's cellId points into cells.
     */
    private final Map<UUID, Prisoner> prisoners = new HashMap<>();

    /**
     * Derived from transferZonePos by setTransferZone and load; both stay null until a zone is
     * set, and only the position is saved.
     */
    private AABB transferZone = null;
    private BlockPos transferZonePos = null;
    /**
     * Preferred destination on release; when it is null, teleportToReleasePoint falls back to
     * transferZonePos.
     */
    private BlockPos releasePoint = null;
    /**
     * Radius in blocks, measured as straight-line distance from the spot above the cell block,
     * that checkPrisonerPosition allows before pulling a prisoner back.
     */
    private static final int MAX_DISTANCE_FROM_CELL = 7;

    public static JailSystem get(Level level) {
        // When f_46443_ is set on the level, a new detached instance is returned, so changes made
        // to it are never stored or shared.
        if (level.f_46443_) return new JailSystem();

        // Otherwise the data always comes from the level returned by m_129783_, whichever level
        // was passed in, so callers in any level get the same instance.
        ServerLevel serverLevel = level.m_7654_().m_129783_();
        // Passes the tag constructor for stored data and the no-arg constructor for first use,
        // under DATA_NAME.
        return serverLevel.m_8895_().m_164861_(
                JailSystem::new,
                JailSystem::new,
                DATA_NAME
        );
    }

    public JailSystem() {}

    /**
     * Used when stored data exists; load clears both maps first, so the instance is built from the
     * tag alone.
     */
    public JailSystem(CompoundTag tag) {
        this.load(tag);
    }

    public JailCell getCell(String id) { return cells.get(id); }
    public Prisoner getPrisoner(UUID playerId) { return prisoners.get(playerId); }
    public Map<UUID, Prisoner> getPrisoners() { return prisoners; }

    /**
     * Fixed identity and location of a cell plus its current occupant; occupant and isOccupied are
     * set and cleared together by jailPlayer, releasePrisoner and load.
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
         * Builds a multi-line chat block with section-sign colour codes; the occupant's name
         * resolves only while that player is online, otherwise getPlayerName returns its
         * placeholder text.
         */
        public String getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Камера: §e").append(name).append("\n");
            sb.append("§f│ §7ID: §7").append(id).append("\n");
            sb.append("§f│ §7Статус: ").append(isOccupied ? "§cЗанята" : "§aСвободна").append("\n");
            sb.append("§f│ §7Координаты: §7X=").append(pos.m_123341_())
                    .append(" Y=").append(pos.m_123342_())
                    .append(" Z=").append(pos.m_123343_()).append("\n");
            if (occupant != null) {
                String playerName = getPlayerName(occupant);
                sb.append("§f│ §7Заключенный: §e").append(playerName).append("\n");
            }
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return sb.toString();
        }
    }

    /**
     * Snapshot of one jailing: who, which cell, by whom and why, plus the release time in epoch
     * milliseconds. Times come from System.currentTimeMillis, so a term keeps running while the
     * server is stopped.
     */
    public static class Prisoner {
        public final UUID playerId;
        public String playerName;
        public String cellId;
        public long releaseTime;
        public String jailedBy;
        public String reason;
        public long jailedAt;
        /**
         * Defaults to SURVIVAL, but the constructor always overwrites it with the mode it is
         * given.
         */
        public GameType previousGameMode = GameType.SURVIVAL;

        public Prisoner(UUID playerId, String playerName, String cellId, long durationMinutes, String jailedBy, String reason, GameType previousMode) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.cellId = cellId;
            // durationMinutes is a long, so the product uses long arithmetic; 30 minutes gives now
            // + 1,800,000 ms. load passes 0 here and then overwrites releaseTime with the stored
            // value.
            this.releaseTime = System.currentTimeMillis() + (durationMinutes * 60 * 1000);
            this.jailedBy = jailedBy;
            this.reason = reason;
            this.jailedAt = System.currentTimeMillis();
            this.previousGameMode = previousMode;
        }

        public long getRemainingMinutes() {
            // Integer division truncates, so 90 seconds left reports 1 minute; once the time has
            // passed, the negative value is clamped to 0.
            long remaining = (releaseTime - System.currentTimeMillis()) / 60000;
            return Math.max(0, remaining);
        }

        public long getRemainingSeconds() {
            long remaining = (releaseTime - System.currentTimeMillis()) / 1000;
            return Math.max(0, remaining);
        }

        public String getFormattedTime() {
            // Example: 3725 seconds gives 1 hour, 2 minutes, 5 seconds and the hours form; 125
            // seconds gives 2 minutes 5 seconds; under a minute only seconds show, including 0
            // after expiry.
            long seconds = getRemainingSeconds();
            long hours = seconds / 3600;
            long minutes = (seconds % 3600) / 60;
            long secs = seconds % 60;

            if (hours > 0) {
                return String.format("§e%dч %dм %dс", hours, minutes, secs);
            } else if (minutes > 0) {
                return String.format("§e%dм %dс", minutes, secs);
            } else {
                return String.format("§e%dс", secs);
            }
        }

        public String getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Заключенный: §e").append(playerName).append("\n");
            sb.append("§f│ §7Камера: §e").append(cellId).append("\n");
            sb.append("§f│ §7Осталось: ").append(getFormattedTime()).append("\n");
            // A null reason shows a default label; after a save and load an absent reason comes
            // back as an empty string, and this label no longer appears.
            sb.append("§f│ §7Причина: §7").append(reason != null ? reason : "Не указана").append("\n");
            sb.append("§f│ §7Посадил: §7").append(jailedBy).append("\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return sb.toString();
        }
    }

    /**
     * Returns false for a duplicate id or when the cell count has reached the configured
     * MAX_CELLS; a limit of 0 or less therefore blocks every new cell.
     */
    public boolean createCell(String id, String name, BlockPos pos) {
        if (cells.containsKey(id)) {
            return false;
        }

        if (cells.size() >= JailConfig.CONFIG.MAX_CELLS.get()) {
            return false;
        }

        cells.put(id, new JailCell(id, name, pos));
        m_77762_();

        RussianMoneyMod.LOGGER.info("Создана тюремная камера: {} ({})", name, id);
        return true;
    }

    /**
     * The cell is removed before its occupant is released, so releasePrisoner finds no cell to
     * clear. It only drops the prisoner record and, if the player is online, restores and moves
     * them.
     */
    public boolean deleteCell(String id) {
        JailCell cell = cells.remove(id);
        if (cell == null) {
            return false;
        }

        if (cell.occupant != null) {
            releasePrisoner(cell.occupant, true);
        }

        m_77762_();
        RussianMoneyMod.LOGGER.info("Удалена тюремная камера: {}", id);
        return true;
    }

    /**
     * Stream.toList returns an unmodifiable list of the free cells in HashMap iteration order.
     */
    public List<JailCell> getAvailableCells() {
        return cells.values().stream()
                .filter(c -> !c.isOccupied)
                .toList();
    }

    /**
     * Takes the first free cell the HashMap yields; HashMap gives no defined order, so the choice
     * follows neither creation order nor position. Returns null when every cell is taken or none
     * exist.
     */
    public JailCell getBestCell() {
        return cells.values().stream()
                .filter(c -> !c.isOccupied)
                .findFirst()
                .orElse(null);
    }

    /**
     * Writes one formatted block per cell and then a totals line; free cells are counted in the
     * same pass and occupied is total minus free, e.g. 5 cells with 2 free reports 3 occupied.
     */
    public String getCellsList() {
        if (cells.isEmpty()) {
            return "§7Тюремные камеры не созданы";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("\u00a76\u00a7l\u2551     \u0422\u042e\u0420\u0415\u041c\u041d\u042b\u0415 \u041a\u0410\u041c\u0415\u0420\u042b      \u2551\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");

        int available = 0;
        for (JailCell cell : cells.values()) {
            if (!cell.isOccupied) available++;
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
     * Checks run in order: self-jailing, already jailed, handcuffs, then a free cell; each failure
     * messages the admin and returns false without recording anything.
     */
    public boolean jailPlayer(ServerPlayer admin, ServerPlayer target, int minutes, String reason) {
        if (admin.m_20148_().equals(target.m_20148_())) {
            admin.m_213846_(Component.m_237113_(" §c✖ Нельзя посадить самого себя!"));
            return false;
        }

        if (prisoners.containsKey(target.m_20148_())) {
            admin.m_213846_(Component.m_237113_(" §c✖ Игрок уже находится в тюрьме!"));
            return false;
        }

        // This runs before the free-cell lookup, so a cuffed target is uncuffed even when jailing
        // then fails for lack of a cell.
        if (HandcuffManager.isCuffed(target)) {
            HandcuffManager.releaseSuspect(target);
            RussianMoneyMod.LOGGER.info("Наручники сняты с {} при посадке в тюрьму", target.m_7755_().getString());
        }

        JailCell cell = getBestCell();
        if (cell == null) {
            admin.m_213846_(Component.m_237113_(" §c✖ Нет свободных камер!"));
            return false;
        }

        // Captured before anything changes, so releasePrisoner can hand the same GameType back.
        GameType previousMode = target.f_8941_.m_9290_();

        Prisoner prisoner = new Prisoner(
                target.m_20148_(),
                target.m_7755_().getString(),
                cell.id,
                minutes,
                admin.m_7755_().getString(),
                reason,
                previousMode
        );

        // The map entry and both cell fields are written together; the class relies on a
        // prisoner's cellId and that cell's occupant pointing at each other.
        prisoners.put(target.m_20148_(), prisoner);
        cell.occupant = target.m_20148_();
        cell.isOccupied = true;

        // Mirrors the jailing into the player's own persistent data. jail_time starts at about the
        // full term in seconds and checkPrisoners refreshes it; jail_cell_pos holds the same long
        // form of the position that the save uses.
        target.getPersistentData().m_128379_("rm_in_jail", true);
        target.getPersistentData().m_128356_("jail_time", prisoner.getRemainingSeconds());
        target.getPersistentData().m_128359_("jail_reason", reason != null ? reason : "");
        target.getPersistentData().m_128356_("jail_cell_pos", cell.pos.m_121878_());

        // m_20331_ gets true here and false in releasePrisoner; the two calls form a pair.
        target.m_20331_(true);

        // The centre of the cell block horizontally, one block above it; checkPrisonerPosition and
        // transferPrisoner use the same point.
        target.m_6021_(cell.pos.m_123341_() + 0.5, cell.pos.m_123342_() + 1, cell.pos.m_123343_() + 0.5);

        playJailEffects(target, cell.pos);

        m_77762_();

        sendJailMessages(admin, target, cell, minutes, reason);

        RussianMoneyMod.LOGGER.info("Игрок {} посажен в тюрьму администратором {} на {} мин",
                target.m_7755_().getString(), admin.m_7755_().getString(), minutes);
        return true;
    }

    private void playJailEffects(ServerPlayer target, BlockPos cellPos) {
        target.m_9236_().m_5594_(null, target.m_20183_(),
                SoundEvents.f_12055_,
                SoundSource.PLAYERS, 1.0f, 1.0f);

        // Ten particles spawn one block above the target with a random sideways speed of up to
        // ±0.25 and an upward speed of 0.2.
        for (int i = 0; i < 10; i++) {
            target.m_9236_().m_7106_(ParticleTypes.f_123762_,
                    target.m_20185_(), target.m_20186_() + 1, target.m_20189_(),
                    (Math.random() - 0.5) * 0.5, 0.2, (Math.random() - 0.5) * 0.5);
        }
    }

    /**
     * Sends a boxed summary to the admin and a shorter one to the target; when NOTIFY_ON_JAIL is
     * on, every other online player gets a one-line notice, with admin and target both left out.
     */
    private void sendJailMessages(ServerPlayer admin, ServerPlayer target, JailCell cell, int minutes, String reason) {
        admin.m_213846_(Component.m_237113_(""));
        admin.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        admin.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2551     \u0418\u0413\u0420\u041e\u041a \u041f\u041e\u0421\u0410\u0416\u0415\u041d        \u2551"));
        admin.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        admin.m_213846_(Component.m_237113_(" §fИгрок: §e" + target.m_7755_().getString()));
        admin.m_213846_(Component.m_237113_(" §fКамера: §e" + cell.name));
        admin.m_213846_(Component.m_237113_(" §fСрок: §e" + minutes + " мин"));
        admin.m_213846_(Component.m_237113_(" §fПричина: §7" + (reason != null ? reason : "Не указана")));
        admin.m_213846_(Component.m_237113_(""));

        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2551     \u0412\u042b \u041f\u041e\u0421\u0410\u0416\u0415\u041d\u042b \u0412 \u0422\u042e\u0420\u042c\u041c\u0423  \u2551"));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.m_213846_(Component.m_237113_(" §fСрок: §e" + minutes + " минут"));
        target.m_213846_(Component.m_237113_(" §fПричина: §7" + (reason != null ? reason : "Не указана")));
        target.m_213846_(Component.m_237113_(""));

        if (JailConfig.CONFIG.NOTIFY_ON_JAIL.get()) {
            for (ServerPlayer player : admin.m_20194_().m_6846_().m_11314_()) {
                if (!player.equals(admin) && !player.equals(target)) {
                    player.m_213846_(Component.m_237113_(" §7Игрок §e" + target.m_7755_().getString() +
                            " §7посажен в тюрьму на §e" + minutes + " §7мин"));
                }
            }
        }
    }

    /**
     * Returns false when the UUID has no record. The record is removed first, so a repeat call for
     * the same player does nothing. The cell is freed if it still exists, and player-side steps
     * run only for an online player, so an offline player's persistent-data keys, mode and
     * position stay as they are.
     */
    public boolean releasePrisoner(UUID playerId, boolean byAdmin) {
        Prisoner prisoner = prisoners.remove(playerId);
        if (prisoner == null) {
            return false;
        }

        JailCell cell = cells.get(prisoner.cellId);
        if (cell != null) {
            cell.occupant = null;
            cell.isOccupied = false;
        }

        ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(playerId);
        if (player != null) {
            player.getPersistentData().m_128473_("rm_in_jail");
            player.getPersistentData().m_128473_("jail_time");
            player.getPersistentData().m_128473_("jail_reason");
            player.getPersistentData().m_128473_("jail_cell_pos");

            player.m_20331_(false);

            // Hands back the mode recorded at jailing, or the stored one after a reload.
            player.m_143403_(prisoner.previousGameMode);

            teleportToReleasePoint(player);

            playReleaseEffects(player);

            sendReleaseMessage(player, byAdmin);
        }

        // Runs whether or not the player was online, because the record and the cell changed
        // either way.
        m_77762_();

        logRelease(prisoner, byAdmin);
        return true;
    }

    /**
     * The release point wins; without one the transfer zone's centre is used; with neither set the
     * player is not moved and stays at the cell.
     */
    private void teleportToReleasePoint(ServerPlayer player) {
        if (releasePoint != null) {
            player.m_6021_(releasePoint.m_123341_() + 0.5, releasePoint.m_123342_() + 1, releasePoint.m_123343_() + 0.5);
        } else if (transferZonePos != null) {
            player.m_6021_(transferZonePos.m_123341_() + 0.5, transferZonePos.m_123342_() + 1, transferZonePos.m_123343_() + 0.5);
        }
    }

    private void playReleaseEffects(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12275_,
                SoundSource.PLAYERS, 1.0f, 1.0f);

        // Fifteen particles scatter within ±1 block horizontally, one block above the feet,
        // drifting upward at 0.1.
        for (int i = 0; i < 15; i++) {
            player.m_9236_().m_7106_(ParticleTypes.f_123748_,
                    player.m_20185_() + (Math.random() - 0.5) * 2,
                    player.m_20186_() + 1,
                    player.m_20189_() + (Math.random() - 0.5) * 2,
                    0, 0.1, 0);
        }
    }

    private void sendReleaseMessage(ServerPlayer player, boolean byAdmin) {
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2551     \u0412\u042b \u041e\u0421\u0412\u041e\u0411\u041e\u0416\u0414\u0415\u041d\u042b!       \u2551"));
        player.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));

        if (byAdmin) {
            player.m_213846_(Component.m_237113_(" §fАдминистратор досрочно освободил вас"));
        } else {
            player.m_213846_(Component.m_237113_(" §fСрок наказания истек"));
        }
        player.m_213846_(Component.m_237113_(""));
    }

    /**
     * Logs the release and, if NOTIFY_ON_RELEASE is set, tells every online player except the
     * prisoner; the two branches differ only in wording for early release and term end.
     */
    private void logRelease(Prisoner prisoner, boolean byAdmin) {
        if (byAdmin) {
            RussianMoneyMod.LOGGER.info("Игрок {} досрочно освобожден администратором",
                    prisoner.playerName);

            if (JailConfig.CONFIG.NOTIFY_ON_RELEASE.get()) {
                for (ServerPlayer onlinePlayer : RussianMoneyMod.getServer().m_6846_().m_11314_()) {
                    if (!onlinePlayer.m_20148_().equals(prisoner.playerId)) {
                        onlinePlayer.m_213846_(Component.m_237113_(" §7Игрок §e" + prisoner.playerName +
                                " §7досрочно освобожден из тюрьмы"));
                    }
                }
            }
        } else {
            RussianMoneyMod.LOGGER.info("Игрок {} освобожден по окончанию срока",
                    prisoner.playerName);

            if (JailConfig.CONFIG.NOTIFY_ON_RELEASE.get()) {
                for (ServerPlayer onlinePlayer : RussianMoneyMod.getServer().m_6846_().m_11314_()) {
                    if (!onlinePlayer.m_20148_().equals(prisoner.playerId)) {
                        onlinePlayer.m_213846_(Component.m_237113_(" §7Игрок §e" + prisoner.playerName +
                                " §7освободился по окончанию срока"));
                    }
                }
            }
        }
    }

    /**
     * The zone is a box 20 blocks wide on x and z and 10 tall, centred on pos: a pos of (100, 64,
     * 200) spans x 90–110, y 59–69, z 190–210. load rebuilds the same box from the saved position.
     */
    public void setTransferZone(BlockPos pos) {
        this.transferZonePos = pos;
        this.transferZone = new AABB(
                pos.m_123341_() - 10, pos.m_123342_() - 5, pos.m_123343_() - 10,
                pos.m_123341_() + 10, pos.m_123342_() + 5, pos.m_123343_() + 10
        );
        m_77762_();
    }

    public boolean isInTransferZone(ServerPlayer player) {
        // Always false until a zone has been set.
        if (transferZone == null) return false;
        return transferZone.m_82393_(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    public void setReleasePoint(BlockPos pos) {
        this.releasePoint = pos;
        m_77762_();
        RussianMoneyMod.LOGGER.info("Установлена точка выхода из тюрьмы: {}", pos);
    }

    /**
     * Requires the target to be jailed and both players inside the transfer zone. It changes
     * neither the record nor the cell; it only puts the target back at the spot above the assigned
     * cell.
     */
    public void transferPrisoner(ServerPlayer officer, ServerPlayer target) {
        if (!prisoners.containsKey(target.m_20148_())) {
            officer.m_213846_(Component.m_237113_(" §c✖ Этот игрок не в тюрьме!"));
            return;
        }

        if (!isInTransferZone(officer) || !isInTransferZone(target)) {
            officer.m_213846_(Component.m_237113_(" §c✖ Оба игрока должны находиться в зоне передачи!"));
            return;
        }

        // The containsKey check above makes this lookup non-null.
        Prisoner prisoner = prisoners.get(target.m_20148_());
        JailCell cell = cells.get(prisoner.cellId);

        if (cell == null) {
            officer.m_213846_(Component.m_237113_(" §c✖ Камера не найдена!"));
            return;
        }

        target.m_6021_(cell.pos.m_123341_() + 0.5, cell.pos.m_123342_() + 1, cell.pos.m_123343_() + 0.5);

        officer.m_213846_(Component.m_237113_(" §a✓ Заключенный передан в камеру " + cell.name));
        target.m_213846_(Component.m_237113_(" §7Офицер передал вас в камеру"));

        RussianMoneyMod.LOGGER.info("Офицер {} передал заключенного {} в камеру {}",
                officer.m_7755_().getString(), target.m_7755_().getString(), cell.name);
    }

    /**
     * Expected to run periodically on the server. Expired UUIDs are collected first and released
     * afterwards, because releasePrisoner removes map entries, and removing during iteration over
     * entrySet would throw ConcurrentModificationException.
     */
    public void checkPrisoners() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        List<UUID> toRelease = new ArrayList<>();

        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            if (now >= entry.getValue().releaseTime) {
                toRelease.add(entry.getKey());
            }
        }

        for (UUID uuid : toRelease) {
            releasePrisoner(uuid, false);
            changed = true;
        }

        // Only prisoners still held after the releases get jail_time refreshed, and only while
        // they are online.
        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(entry.getKey());
            if (player != null) {
                player.getPersistentData().m_128356_("jail_time", entry.getValue().getRemainingSeconds());
            }
        }

        if (changed) {
            m_77762_();
        }
    }

    public void checkPrisonerPosition(ServerPlayer player) {
        // Does nothing for players without a record, and nothing either when their cell no longer
        // exists.
        if (!prisoners.containsKey(player.m_20148_())) return;

        Prisoner prisoner = prisoners.get(player.m_20148_());
        JailCell cell = cells.get(prisoner.cellId);

        if (cell == null) return;

        double distance = Math.sqrt(
                Math.pow(player.m_20185_() - (cell.pos.m_123341_() + 0.5), 2) +
                        Math.pow(player.m_20186_() - (cell.pos.m_123342_() + 1), 2) +
                        Math.pow(player.m_20189_() - (cell.pos.m_123343_() + 0.5), 2)
        );

        if (distance > MAX_DISTANCE_FROM_CELL) {
            // The player is moved before the sound and particles, so the effects play at the cell
            // spot.
            player.m_6021_(cell.pos.m_123341_() + 0.5, cell.pos.m_123342_() + 1, cell.pos.m_123343_() + 0.5);

            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0f, 1.0f);

            player.m_213846_(Component.m_237113_(" §c⚠ Вы не можете покинуть камеру!"));

            for (int i = 0; i < 8; i++) {
                player.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                        (Math.random() - 0.5) * 0.5, 0.2, (Math.random() - 0.5) * 0.5);
            }
        }
    }

    public String getPrisonerInfo(UUID playerId) {
        // Returns null rather than text for players who are not jailed.
        Prisoner p = prisoners.get(playerId);
        if (p == null) return null;
        return p.getFormattedInfo();
    }

    public String getPrisonersList() {
        if (prisoners.isEmpty()) {
            return "§7В тюрьме никого нет";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("\u00a76\u00a7l\u2551     \u0417\u0410\u041a\u041b\u042e\u0427\u0415\u041d\u041d\u042b\u0415          \u2551\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");

        // Prisoners are listed in HashMap order, with no totals line.
        for (Prisoner p : prisoners.values()) {
            sb.append(p.getFormattedInfo());
        }

        return sb.toString();
    }

    public boolean isInJail(UUID playerId) {
        return prisoners.containsKey(playerId);
    }

    // ==================== ЗАГРУЗКА ====================
    public void load(CompoundTag tag) {
        // Rebuilds everything from the tag; both maps are cleared first so a reload keeps no stale
        // entries. Each cell and each prisoner is read in its own try, so one bad entry is logged
        // and skipped while the rest load. Cells load first so prisoner records can then mark
        // their cells occupied.
        cells.clear();
        prisoners.clear();

        if (tag.m_128441_("cells")) {
            CompoundTag cellsTag = tag.m_128469_("cells");
            for (String key : cellsTag.m_128431_()) {
                try {
                    CompoundTag ct = cellsTag.m_128469_(key);
                    // The stored id becomes the map key; save writes each cell under its id, so
                    // this normally matches the tag key.
                    String id = ct.m_128461_("id");
                    String name = ct.m_128461_("name");
                    BlockPos pos = BlockPos.m_122022_(ct.m_128454_("pos"));

                    JailCell cell = new JailCell(id, name, pos);
                    // A malformed occupant UUID is ignored and the cell loads as free; a prisoner
                    // record pointing at this cell can still mark it occupied below.
                    if (ct.m_128441_("occupant")) {
                        try {
                            cell.occupant = UUID.fromString(ct.m_128461_("occupant"));
                            cell.isOccupied = true;
                        } catch (Exception e) {}
                    }
                    cells.put(id, cell);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки камеры: {}", e.getMessage());
                }
            }
        }

        if (tag.m_128441_("prisoners")) {
            CompoundTag prisonersTag = tag.m_128469_("prisoners");
            for (String key : prisonersTag.m_128431_()) {
                try {
                    // Prisoner tags are keyed by UUID string; a key that is not a UUID throws, and
                    // that entry is skipped.
                    UUID playerId = UUID.fromString(key);
                    CompoundTag pt = prisonersTag.m_128469_(key);
                    String playerName = pt.m_128461_("playerName");
                    String cellId = pt.m_128461_("cellId");
                    long releaseTime = pt.m_128454_("releaseTime");
                    String jailedBy = pt.m_128461_("jailedBy");
                    String reason = pt.m_128461_("reason");
                    long jailedAt = pt.m_128454_("jailedAt");
                    int previousGameMode = pt.m_128451_("previousGameMode");

                    // 0 minutes only fills the constructor argument; the two stored times replace
                    // the computed ones right after.
                    Prisoner p = new Prisoner(playerId, playerName, cellId, 0, jailedBy, reason,
                            GameType.m_46393_(previousGameMode));
                    p.releaseTime = releaseTime;
                    p.jailedAt = jailedAt;

                    prisoners.put(playerId, p);

                    // A prisoner whose cell no longer exists is still loaded;
                    // checkPrisonerPosition and transferPrisoner then do nothing for them until
                    // release.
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

        // Only the centre is stored; the box is rebuilt with the same ±10/±5 extents as
        // setTransferZone.
        if (tag.m_128441_("transferZone")) {
            try {
                CompoundTag zt = tag.m_128469_("transferZone");
                transferZonePos = BlockPos.m_122022_(zt.m_128454_("pos"));
                transferZone = new AABB(
                        transferZonePos.m_123341_() - 10, transferZonePos.m_123342_() - 5, transferZonePos.m_123343_() - 10,
                        transferZonePos.m_123341_() + 10, transferZonePos.m_123342_() + 5, transferZonePos.m_123343_() + 10
                );
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки зоны передачи: {}", e.getMessage());
            }
        }

        if (tag.m_128441_("releasePoint")) {
            try {
                releasePoint = BlockPos.m_122022_(tag.m_128454_("releasePoint"));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки точки выхода: {}", e.getMessage());
            }
        }

        if (tag.m_128441_("escapePoint")) {
            try {
                // escapePoint is declared near the end of the class, but field initialisers run
                // before the constructor body calls load, so the value set here is not reset to
                // null.
                escapePoint = BlockPos.m_122022_(tag.m_128454_("escapePoint"));
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка загрузки точки побега: {}", e.getMessage());
            }
        }

        RussianMoneyMod.LOGGER.info("Загружено камер: {}, заключенных: {}", cells.size(), prisoners.size());
    }

    // ==================== СОХРАНЕНИЕ ====================
    @Override
    @NotNull
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes what load reads back: cells keyed by id, prisoners keyed by UUID string, and the
        // optional points only when set. Each entry is written in its own try, so a failure drops
        // and logs just that entry. Cell occupants are written too, though on load prisoner
        // records also mark their cells occupied.
        CompoundTag cellsTag = new CompoundTag();
        for (JailCell cell : cells.values()) {
            try {
                CompoundTag ct = new CompoundTag();
                ct.m_128359_("id", cell.id);
                ct.m_128359_("name", cell.name);
                ct.m_128356_("pos", cell.pos.m_121878_());
                if (cell.occupant != null) {
                    ct.m_128359_("occupant", cell.occupant.toString());
                }
                cellsTag.m_128365_(cell.id, ct);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения камеры {}: {}", cell.id, e.getMessage());
            }
        }
        tag.m_128365_("cells", cellsTag);

        CompoundTag prisonersTag = new CompoundTag();
        for (Map.Entry<UUID, Prisoner> entry : prisoners.entrySet()) {
            try {
                CompoundTag pt = new CompoundTag();
                Prisoner p = entry.getValue();
                pt.m_128359_("playerName", p.playerName);
                pt.m_128359_("cellId", p.cellId);
                pt.m_128356_("releaseTime", p.releaseTime);
                pt.m_128359_("jailedBy", p.jailedBy);
                // A null reason is stored as an empty string, so after a reload reason is ""
                // rather than null.
                pt.m_128359_("reason", p.reason != null ? p.reason : "");
                pt.m_128356_("jailedAt", p.jailedAt);
                // The mode is stored as its int id, which load turns back into a GameType.
                pt.m_128405_("previousGameMode", p.previousGameMode.m_46392_());
                prisonersTag.m_128365_(entry.getKey().toString(), pt);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения заключенного {}: {}", entry.getKey(), e.getMessage());
            }
        }
        tag.m_128365_("prisoners", prisonersTag);

        if (transferZonePos != null) {
            try {
                CompoundTag zt = new CompoundTag();
                zt.m_128356_("pos", transferZonePos.m_121878_());
                tag.m_128365_("transferZone", zt);
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения зоны передачи: {}", e.getMessage());
            }
        }

        if (releasePoint != null) {
            try {
                tag.m_128356_("releasePoint", releasePoint.m_121878_());
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения точки выхода: {}", e.getMessage());
            }
        }

        if (escapePoint != null) {
            try {
                tag.m_128356_("escapePoint", escapePoint.m_121878_());
            } catch (Exception e) {
                RussianMoneyMod.LOGGER.error("Ошибка сохранения точки побега: {}", e.getMessage());
            }
        }

        RussianMoneyMod.LOGGER.info("Сохранено камер: {}, заключенных: {}", cells.size(), prisoners.size());
        return tag;
    }

    /**
     * Static so that JailCell, a static nested class, can call it; returns the same placeholder
     * when no server is available or the player is offline.
     */
    private static String getPlayerName(UUID uuid) {
        if (RussianMoneyMod.getServer() == null) return "Неизвестно";
        ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(uuid);
        return player != null ? player.m_7755_().getString() : "Неизвестно";
    }
    /**
     * Saved and loaded alongside the other points; this class only sets and returns it.
     */
    private BlockPos escapePoint = null;

    public void setEscapePoint(BlockPos pos) {
        // Like the other setters, it calls m_77762_ after the change so the new point goes into
        // the next save.
        this.escapePoint = pos;
        m_77762_();
        RussianMoneyMod.LOGGER.info("Установлена точка побега из тюрьмы: {}", pos);
    }

    public BlockPos getEscapePoint() {
        return escapePoint;
    }
}
