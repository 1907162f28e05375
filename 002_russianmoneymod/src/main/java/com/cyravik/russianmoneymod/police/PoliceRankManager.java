/*
 * Keeps the server's police roster, the chief's id, per-rank salaries and arrest cooldowns as one
 * world-saved data object, and sends chat feedback for each roster change. Callers get the shared
 * instance through get(), then call join/leave, chief, promote/demote, arrest and salary methods
 * on it. Each method that changes state marks the data dirty so the game writes it through the
 * save method, and load rebuilds the same maps from that tag. Salaries come from the rankSalaries
 * map and fall back to the configured base salary for any rank level missing from it.
 */
package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.ConfigManager;
import com.cyravik.russianmoneymod.economy.EconomyUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class PoliceRankManager extends SavedData {
    /**
     * Roster keyed by player UUID; a player is a police member exactly when they have an entry
     * here.
     */
    private final Map<UUID, PoliceOfficer> officers = new HashMap<>();
    /**
     * Wall-clock time in milliseconds of each officer's last registered arrest, read by canArrest
     * to enforce the 30-second gap.
     */
    private final Map<UUID, Long> arrestCooldowns = new HashMap<>();
    /**
     * At most one chief; null means none, and leavePolice resets it when the chief leaves.
     */
    private UUID chiefId = null;
    /**
     * Salary per rank level (1 to 5 by default); levels absent from the map pay ConfigManager's
     * base salary instead.
     */
    private final Map<Integer, Integer> rankSalaries = new HashMap<>();

    /**
     * Name under which this data is stored in the overworld's saved-data storage, so every
     * dimension shares one instance.
     */
    private static final String DATA_NAME = "russianmoneymod_police";

    /**
     * Seeds the default pay scale; load repeats the same five values when a saved tag has no
     * salaries entry.
     */
    public PoliceRankManager() {
        rankSalaries.put(1, 500);
        rankSalaries.put(2, 1000);
        rankSalaries.put(3, 2000);
        rankSalaries.put(4, 3500);
        rankSalaries.put(5, 5000);
    }

    /**
     * On the client side a fresh unsaved instance with only default salaries and no officers is
     * returned, so roster queries there always see an empty police force.
     */
    public static PoliceRankManager get(Level level) {
        if (level.f_46443_) {
            return new PoliceRankManager();
        }

        // Always resolves through the server's overworld regardless of which level was passed, so
        // there is a single roster per server; the storage builds it with the tag constructor when
        // saved data exists, or the no-arg one otherwise.
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                PoliceRankManager::new,
                PoliceRankManager::new,
                DATA_NAME
        );
    }

    /**
     * Runs the default constructor first, but load clears rankSalaries again and only restores
     * defaults if the tag lacks a salaries entry.
     */
    public PoliceRankManager(CompoundTag tag) {
        this();
        load(tag);
    }

    /**
     * Mutable per-player record; rank, counters and name are written directly by the manager and
     * persisted field by field in the save method.
     */
    public static class PoliceOfficer {
        public final UUID playerId;
        public String playerName;
        public PoliceRank rank;
        public long joinedAt;
        public int arrestsMade;
        public long totalSalaryPaid;

        public PoliceOfficer(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.rank = PoliceRank.PRIVATE;
            // Set to the current time here, then overwritten by load from the stored value, so it
            // reflects the original join time after a restart.
            this.joinedAt = System.currentTimeMillis();
            this.arrestsMade = 0;
            this.totalSalaryPaid = 0;
        }

        /**
         * Takes the manager because the salary and chief status live there, not on the officer;
         * the salary line reflects the current rank's pay at call time.
         */
        public Component getFormattedInfo(PoliceRankManager manager) {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
            sb.append("§9§l║   ПОЛИЦЕЙСКИЙ            ║\n");
            sb.append("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Имя: §e").append(playerName).append("\n");
            sb.append("§f│ §7Ранг: ").append(rank.getDisplayName()).append("\n");
            sb.append("§f│ §7Арестов: §b").append(arrestsMade).append("\n");
            sb.append("§f│ §7Зарплата: §a").append(manager.getSalaryForRank(rank.getLevel())).append("₽\n");

            if (manager.isChief(playerId)) {
                sb.append("§f│ §6§l👑 НАЧАЛЬНИК ПОЛИЦИИ\n");
            }

            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return Component.m_237113_(sb.toString());
        }

        public boolean canArrest() {
            return true;
        }
    }

    /**
     * Example: with the defaults, rank 3 gives 2000, while a level with no entry, such as 6,
     * returns ConfigManager.getBaseSalary(); the config is loaded first if needed so that fallback
     * is available.
     */
    public int getSalaryForRank(int rankLevel) {
        ensureLoaded();
        return rankSalaries.getOrDefault(rankLevel, ConfigManager.getBaseSalary());
    }

    /**
     * Any int level is accepted and saved, but load only reads back levels 1 to 5; only officers
     * of that exact level who are currently online are told of the change.
     */
    public void setSalaryForRank(int rankLevel, int amount) {
        rankSalaries.put(rankLevel, amount);
        this.m_77762_();

        for (PoliceOfficer officer : officers.values()) {
            if (officer.rank.getLevel() == rankLevel) {
                ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(officer.playerId);
                if (player != null) {
                    player.m_213846_(Component.m_237113_(" §e⚡ Изменена зарплата для вашего ранга! Теперь: §a" + amount + "₽"));
                }
            }
        }
    }

    public String getSalariesList() {
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     ЗАРПЛАТЫ ПОЛИЦИИ     ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");

        // Lists the fixed levels 1 to 5 through getSalaryForRank, so a level missing from the map
        // shows the config fallback.
        for (int i = 1; i <= 5; i++) {
            PoliceRank rank = PoliceRank.getByLevel(i);
            sb.append("§f│ ").append(rank.getDisplayName()).append("§f: §a").append(getSalaryForRank(i)).append("₽\n");
        }

        sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        return sb.toString();
    }

    /**
     * A new member always starts at PRIVATE with zero arrests and salary; a player already on the
     * roster gets an error message and the roster is unchanged.
     */
    public boolean joinPolice(ServerPlayer player) {
        if (officers.containsKey(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c✖ Вы уже в полиции!"));
            return false;
        }

        PoliceOfficer officer = new PoliceOfficer(player.m_20148_(), player.m_7755_().getString());
        officers.put(player.m_20148_(), officer);
        this.m_77762_();

        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§9§l║     ДОБРО ПОЖАЛОВАТЬ     ║"));
        player.m_213846_(Component.m_237113_("§9§l║     В ПОЛИЦИЮ!            ║"));
        player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(officer.getFormattedInfo(this));
        player.m_213846_(Component.m_237113_(""));

        return true;
    }

    /**
     * Removing before checking lets one map lookup both test membership and drop the entry; the
     * arrest cooldown entry is kept.
     */
    public boolean leavePolice(ServerPlayer player) {
        PoliceOfficer officer = officers.remove(player.m_20148_());
        if (officer == null) {
            player.m_213846_(Component.m_237113_("§c✖ Вы не в полиции!"));
            return false;
        }

        // Compared from the player's UUID side so a null chiefId simply yields false.
        if (player.m_20148_().equals(chiefId)) {
            chiefId = null;
        }

        this.m_77762_();

        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§c§l║     ВЫ ПОКИНУЛИ ПОЛИЦИЮ   ║"));
        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(Component.m_237113_(""));

        return true;
    }

    /**
     * Target must already be an officer; admin is only used for error feedback and to reach the
     * server's player list.
     */
    public boolean setChief(ServerPlayer admin, ServerPlayer target) {
        PoliceOfficer officer = officers.get(target.m_20148_());
        if (officer == null) {
            admin.m_213846_(Component.m_237113_("§c✖ Игрок не в полиции!"));
            return false;
        }

        // The previous chief is messaged only if they are still on the roster and online; their
        // stored rank is left as it was.
        if (chiefId != null) {
            PoliceOfficer oldChief = officers.get(chiefId);
            if (oldChief != null) {
                ServerPlayer oldChiefPlayer = admin.m_20194_().m_6846_().m_11259_(chiefId);
                if (oldChiefPlayer != null) {
                    oldChiefPlayer.m_213846_(Component.m_237113_(" §c⚠ Вы больше не начальник полиции"));
                }
            }
        }

        chiefId = target.m_20148_();
        // Becoming chief sets the rank straight to GENERAL, skipping the promote steps.
        officer.rank = PoliceRank.GENERAL;
        this.m_77762_();

        String message = "\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                "§6§l║   НАЗНАЧЕН НАЧАЛЬНИК!    ║\n" +
                "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                " §fНовый начальник полиции:\n" +
                " §e" + target.m_7755_().getString() + " §f- " + officer.rank.getDisplayName();

        // The announcement goes to every online player, not just police members.
        for (ServerPlayer p : admin.m_20194_().m_6846_().m_11314_()) {
            p.m_213846_(Component.m_237113_(message));
        }

        target.m_213846_(Component.m_237113_(" §a✓ Вы назначены начальником полиции!"));
        return true;
    }

    /**
     * Promotion is one step via getNext, gated by canPromote on the current rank; the new salary
     * shown is looked up after the rank change.
     */
    public boolean promote(ServerPlayer admin, ServerPlayer target) {
        PoliceOfficer officer = officers.get(target.m_20148_());
        if (officer == null) {
            admin.m_213846_(Component.m_237113_("§c✖ Игрок не в полиции!"));
            return false;
        }

        if (!officer.rank.canPromote()) {
            admin.m_213846_(Component.m_237113_("§c✖ Это максимальный ранг!"));
            return false;
        }

        PoliceRank oldRank = officer.rank;
        officer.rank = officer.rank.getNext();
        this.m_77762_();

        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.m_213846_(Component.m_237113_("§e§l║        ПОВЫШЕНИЕ!         ║"));
        target.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.m_213846_(Component.m_237113_(" §f" + oldRank.getDisplayName() + " §f→ " + officer.rank.getDisplayName()));
        target.m_213846_(Component.m_237113_(" §fЗарплата: §a" + getSalaryForRank(officer.rank.getLevel()) + "₽"));
        target.m_213846_(Component.m_237113_(""));

        admin.m_213846_(Component.m_237113_(" §a✓ " + target.m_7755_().getString() + " повышен до " + officer.rank.getDisplayName()));
        return true;
    }

    /**
     * Checks run in order: membership, then chief protection, then the lowest-rank floor, so a
     * chief is refused before their level is considered.
     */
    public boolean demote(ServerPlayer admin, ServerPlayer target) {
        PoliceOfficer officer = officers.get(target.m_20148_());
        if (officer == null) {
            admin.m_213846_(Component.m_237113_("§c✖ Игрок не в полиции!"));
            return false;
        }

        if (target.m_20148_().equals(chiefId)) {
            admin.m_213846_(Component.m_237113_("§c✖ Сначала снимите с должности начальника!"));
            return false;
        }

        // Level 1 is the floor; demoting from there would ask getByLevel for level 0.
        if (officer.rank.getLevel() <= 1) {
            admin.m_213846_(Component.m_237113_("§c✖ Нельзя понизить рядового!"));
            return false;
        }

        PoliceRank oldRank = officer.rank;
        // Example: a level-3 officer becomes level 2, and with default pay the message then shows
        // 1000.
        officer.rank = PoliceRank.getByLevel(officer.rank.getLevel() - 1);
        this.m_77762_();

        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.m_213846_(Component.m_237113_("§c§l║        ПОНИЖЕНИЕ          ║"));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.m_213846_(Component.m_237113_(" §f" + oldRank.getDisplayName() + " §f→ " + officer.rank.getDisplayName()));
        target.m_213846_(Component.m_237113_(" §fЗарплата: §a" + getSalaryForRank(officer.rank.getLevel()) + "₽"));
        target.m_213846_(Component.m_237113_(""));

        admin.m_213846_(Component.m_237113_(" §a✓ " + target.m_7755_().getString() + " понижен до " + officer.rank.getDisplayName()));
        return true;
    }

    /**
     * Non-members get false with no message; members are refused only while under 30000 ms since
     * their last registered arrest, and a member who never arrested passes.
     */
    public boolean canArrest(ServerPlayer officer) {
        PoliceOfficer pol = officers.get(officer.m_20148_());
        if (pol == null) return false;

        Long lastArrest = arrestCooldowns.get(officer.m_20148_());
        if (lastArrest != null) {
            long cooldown = 30000;
            if (System.currentTimeMillis() - lastArrest < cooldown) {
                // Integer division truncates: an arrest 12500 ms ago leaves 17500 ms, shown as 17
                // seconds.
                long remaining = (cooldown - (System.currentTimeMillis() - lastArrest)) / 1000;
                officer.m_213846_(Component.m_237113_(" §c⏳ Подождите " + remaining + " сек."));
                return false;
            }
        }

        return true;
    }

    /**
     * Counts the arrest and starts the cooldown that canArrest checks; calls for non-members are
     * ignored.
     */
    public void registerArrest(ServerPlayer officer) {
        PoliceOfficer pol = officers.get(officer.m_20148_());
        if (pol != null) {
            pol.arrestsMade++;
            arrestCooldowns.put(officer.m_20148_(), System.currentTimeMillis());
            this.m_77762_();
        }
    }

    /**
     * Pays only officers who are online at call time into their bank; offline officers receive
     * nothing for this round. Returns how many were paid.
     */
    public int paySalaries() {
        int paid = 0;
        int totalAmount = 0;

        for (PoliceOfficer officer : officers.values()) {
            ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(officer.playerId);
            if (player != null) {
                // Salary is read per officer from the current rank, so a rank or salary change
                // just before payout applies immediately.
                int salary = getSalaryForRank(officer.rank.getLevel());
                EconomyUtils.depositToBank(player, salary);
                officer.totalSalaryPaid += salary;
                paid++;
                totalAmount += salary;

                player.m_213846_(Component.m_237113_(""));
                player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.m_213846_(Component.m_237113_("§9§l║     ПОЛУЧЕНО ЖАЛОВАНЬЕ    ║"));
                player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.m_213846_(Component.m_237113_(" §fСумма: §a+" + salary + "₽"));
                player.m_213846_(Component.m_237113_(" §fРанг: " + officer.rank.getDisplayName()));
                player.m_213846_(Component.m_237113_(""));
            }
        }

        // Dirty and logged only when someone was paid, so an empty round causes no save.
        if (paid > 0) {
            this.m_77762_();
            RussianMoneyMod.LOGGER.info("Выплачено жалованье {} полицейским на сумму {}₽", paid, totalAmount);
        }

        return paid;
    }

    /**
     * Builds one multi-line string with a card per officer; an empty roster returns a short notice
     * instead of the header.
     */
    public String getPoliceList() {
        if (officers.isEmpty()) {
            return "§7В полиции никого нет";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§9§l║        ПОЛИЦИЯ СЕРВЕРА         ║\n");
        sb.append("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");

        // Highest rank level first; officers of equal level keep the HashMap's iteration order,
        // which is unspecified.
        List<PoliceOfficer> sorted = officers.values().stream()
                .sorted((a, b) -> Integer.compare(b.rank.getLevel(), a.rank.getLevel()))
                .toList();

        for (PoliceOfficer officer : sorted) {
            String chiefMark = officer.playerId.equals(chiefId) ? " §6§l👑" : "";
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ ").append(officer.rank.getDisplayName())
                    .append(" §e").append(officer.playerName)
                    .append(chiefMark)
                    .append("\n");
            sb.append("§f│   §7Арестов: §b").append(officer.arrestsMade).append("\n");
            sb.append("§f│   §7Зарплата: §a").append(getSalaryForRank(officer.rank.getLevel())).append("₽\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        }

        return sb.toString();
    }

    public PoliceOfficer getOfficer(UUID playerId) {
        return officers.get(playerId);
    }

    /**
     * Returns the map's live values view, so removals through it change the roster without marking
     * the data dirty.
     */
    public Collection<PoliceOfficer> getAllOfficers() {
        return officers.values();
    }

    /**
     * playerId must be non-null; when there is no chief this returns false.
     */
    public boolean isChief(UUID playerId) {
        return playerId.equals(chiefId);
    }

    /**
     * Clears all three maps before reading, but chiefId is only assigned when a parsable value is
     * present, so an unparsable chief string leaves it unchanged.
     */
    public void load(CompoundTag tag) {
        officers.clear();
        arrestCooldowns.clear();
        rankSalaries.clear();

        if (tag.m_128441_("chief")) {
            try {
                chiefId = UUID.fromString(tag.m_128461_("chief"));
            } catch (Exception ignored) {}
        }

        if (tag.m_128441_("salaries")) {
            CompoundTag salTag = tag.m_128469_("salaries");
            // Only keys "1" to "5" are read; a saved salary for any other level is dropped and
            // that level then pays the config fallback.
            for (int i = 1; i <= 5; i++) {
                if (salTag.m_128441_(String.valueOf(i))) {
                    rankSalaries.put(i, salTag.m_128451_(String.valueOf(i)));
                }
            }
        } else {
            rankSalaries.put(1, 500);
            rankSalaries.put(2, 1000);
            rankSalaries.put(3, 2000);
            rankSalaries.put(4, 3500);
            rankSalaries.put(5, 5000);
        }

        if (tag.m_128441_("officers")) {
            CompoundTag offTag = tag.m_128469_("officers");
            // Each officer is keyed by its UUID string; an entry with a bad key or unreadable data
            // is logged and skipped without stopping the rest.
            for (String key : offTag.m_128431_()) {
                try {
                    CompoundTag ot = offTag.m_128469_(key);
                    UUID uuid = UUID.fromString(key);
                    PoliceOfficer officer = new PoliceOfficer(uuid, ot.m_128461_("name"));
                    // Missing numeric fields read as 0 from the tag, so an entry without rank asks
                    // getByLevel for level 0.
                    officer.rank = PoliceRank.getByLevel(ot.m_128451_("rank"));
                    officer.joinedAt = ot.m_128454_("joined");
                    officer.arrestsMade = ot.m_128451_("arrests");
                    officer.totalSalaryPaid = ot.m_128454_("salary_paid");
                    officers.put(uuid, officer);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки офицера: {}", e.getMessage());
                }
            }
        }

        // Cooldown keys that are not valid UUIDs are silently skipped.
        if (tag.m_128441_("cooldowns")) {
            CompoundTag cdTag = tag.m_128469_("cooldowns");
            for (String key : cdTag.m_128431_()) {
                try {
                    arrestCooldowns.put(UUID.fromString(key), cdTag.m_128454_(key));
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Writes the same layout load reads: optional chief string, a salaries compound keyed by
     * level, an officers compound keyed by UUID string and a cooldowns compound of timestamps.
     */
    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        if (chiefId != null) {
            tag.m_128359_("chief", chiefId.toString());
        }

        CompoundTag salTag = new CompoundTag();
        // Writes every level in the map, including any set outside 1 to 5.
        for (Map.Entry<Integer, Integer> entry : rankSalaries.entrySet()) {
            salTag.m_128405_(String.valueOf(entry.getKey()), entry.getValue());
        }
        tag.m_128365_("salaries", salTag);

        CompoundTag offTag = new CompoundTag();
        for (Map.Entry<UUID, PoliceOfficer> entry : officers.entrySet()) {
            CompoundTag ot = new CompoundTag();
            PoliceOfficer o = entry.getValue();
            ot.m_128359_("name", o.playerName);
            ot.m_128405_("rank", o.rank.getLevel());
            ot.m_128356_("joined", o.joinedAt);
            ot.m_128405_("arrests", o.arrestsMade);
            ot.m_128356_("salary_paid", o.totalSalaryPaid);
            offTag.m_128365_(entry.getKey().toString(), ot);
        }
        tag.m_128365_("officers", offTag);

        CompoundTag cdTag = new CompoundTag();
        for (Map.Entry<UUID, Long> entry : arrestCooldowns.entrySet()) {
            cdTag.m_128356_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("cooldowns", cdTag);

        return tag;
    }

    /**
     * Counts an arrest and adds the configured bonus and one arrest to the player's own shift
     * totals in their persistent data; it does not set the arrest cooldown.
     */
    public void addArrestBonus(ServerPlayer officer) {
        PoliceOfficer pol = officers.get(officer.m_20148_());
        if (pol != null) {
            pol.arrestsMade++;
            int bonus = ConfigManager.getBonusPerArrest();
            // A missing key reads as 0, so the first bonus of a shift starts the total from zero.
            int currentEarned = officer.getPersistentData().m_128451_("rm_police_shift_earned");
            officer.getPersistentData().m_128405_("rm_police_shift_earned", currentEarned + bonus);
            int arrests = officer.getPersistentData().m_128451_("rm_police_shift_arrests");
            officer.getPersistentData().m_128405_("rm_police_shift_arrests", arrests + 1);
            this.m_77762_();
        }
    }

    /**
     * Loads the config on first use so getSalaryForRank's fallback base salary has a value.
     */
    private void ensureLoaded() {
        if (!ConfigManager.isLoaded()) {
            ConfigManager.loadConfigs();
        }
    }
}
