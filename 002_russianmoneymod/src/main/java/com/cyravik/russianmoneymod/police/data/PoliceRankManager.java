/*
 * Stores server-wide police membership, ranks, one chief, per-rank salaries and arrest cooldowns
 * as saved world data attached to the overworld, and sends the matching chat feedback to players.
 * Callers get the shared instance through get, then use join and leave, setChief, promote and
 * demote, canArrest followed by registerArrest, and paySalaries. The mutating methods call
 * setDirty so the game later writes the state through save, and load rebuilds the same maps from
 * the tag keys that save writes. Every salary lookup goes through getSalaryForRank, which falls
 * back to the configured base salary for any level missing from the table. PoliceOfficer is the
 * per-player record kept in the officers map and shown by the list and info methods.
 */
package com.cyravik.russianmoneymod.police.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Менеджер системы рангов полиции
 */
public class PoliceRankManager extends SavedData {

    /**
     * Key under which the overworld data storage keeps this object; get and the saved file both
     * depend on it staying the same.
     */
    private static final String DATA_NAME = "russianmoneymod_police";

    /**
     * Membership table keyed by player UUID; a player is in the police exactly when a key exists
     * here.
     */
    private final Map<UUID, PoliceOfficer> officers = new HashMap<>();
    /**
     * Wall-clock time in milliseconds of each officer's last registered arrest; canArrest compares
     * it with the current time. Because the values are absolute times, a cooldown still applies
     * after a save and reload.
     */
    private final Map<UUID, Long> arrestCooldowns = new HashMap<>();
    /**
     * UUID of the single chief, or null when there is none; leavePolice clears it and setChief
     * replaces it.
     */
    private UUID chiefId = null;
    /**
     * Filled with five defaults by the constructor; load empties and refills it, and
     * setSalaryForRank can add or change any level.
     */
    private final Map<Integer, Integer> rankSalaries = new HashMap<>(); // уровень ранга -> зарплата

    // Конструктор по умолчанию
    public PoliceRankManager() {
        // Инициализируем зарплаты по умолчанию
        rankSalaries.put(1, 500);
        rankSalaries.put(2, 1000);
        rankSalaries.put(3, 2000);
        rankSalaries.put(4, 3500);
        rankSalaries.put(5, 5000);
    }

    /**
     * Получает данные полиции из хранилища верхнего мира (на клиенте - пустой экземпляр)
     */
    public static PoliceRankManager get(Level level) {
        // The client gets a fresh, unsaved instance that holds only the default salaries, so
        // changes made to it never reach the server's data.
        if (level.isClientSide) {
            return new PoliceRankManager();
        }
        // Always reads the overworld's storage, so every dimension on the server shares one
        // instance.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage()
                .computeIfAbsent(new SavedData.Factory<PoliceRankManager>(PoliceRankManager::new, (tag, provider) -> {
                    // Used when a saved tag exists; the first factory argument covers the case of
                    // no saved data and yields a defaults-only instance. The provider argument is
                    // not used.
                    PoliceRankManager prm = new PoliceRankManager();
                    prm.load(tag);
                    return prm;
                }), DATA_NAME);
    }

    // Конструктор из сохраненных данных
    public PoliceRankManager(CompoundTag tag) {
        // this() seeds the default salaries first; load then clears them and rebuilds every map
        // from the tag.
        this();
        load(tag);
    }

    // Класс для хранения информации о полицейском
    public static class PoliceOfficer {
        public final UUID playerId;
        public String playerName;
        public PoliceRank rank;
        public long joinedAt;
        public int arrestsMade;
        public long totalSalaryPaid;

        /**
         * New members start at PRIVATE with zero arrests and zero paid salary; joinedAt is
         * wall-clock milliseconds at creation, which load overwrites with the stored value.
         */
        public PoliceOfficer(UUID playerId, String playerName) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.rank = PoliceRank.PRIVATE;
            this.joinedAt = System.currentTimeMillis();
            this.arrestsMade = 0;
            this.totalSalaryPaid = 0;
        }

        /**
         * Builds a multi-line chat card for this officer. The salary line is looked up from the
         * manager each call, so it shows the current table value for the rank, and the extra chief
         * line is added only when the manager reports this player as chief.
         */
        public Component getFormattedInfo(PoliceRankManager manager) {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
            sb.append("\u00a79\u00a7l\u2551   \u041f\u041e\u041b\u0418\u0426\u0415\u0419\u0421\u041a\u0418\u0419            \u2551\n");
            sb.append("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("\u00a7f\u2502 \u00a77\u0418\u043c\u044f: \u00a7e").append(playerName).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0420\u0430\u043d\u0433: ").append(rank.getDisplayName()).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0410\u0440\u0435\u0441\u0442\u043e\u0432: \u00a7b").append(arrestsMade).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0417\u0430\u0440\u043f\u043b\u0430\u0442\u0430: \u00a7a").append(manager.getSalaryForRank(rank.getLevel())).append("\u20bd\n");

            if (manager.isChief(playerId)) {
                sb.append("\u00a7f\u2502 \u00a76\u00a7l\ud83d\udc6e \u041d\u0410\u0427\u0410\u041b\u042c\u041d\u0418\u041a \u041f\u041e\u041b\u0418\u0426\u0418\u0418\n");
            }

            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return Component.literal(sb.toString());
        }

        /**
         * Returns true for every officer regardless of rank; the manager's canArrest(ServerPlayer)
         * is where membership and cooldown are actually checked.
         */
        public boolean canArrest() {
            return true; // Всегда могут
        }
    }

    /**
     * Получает зарплату для ранга из конфига или сохраненных данных
     */
    public int getSalaryForRank(int rankLevel) {
        // Makes sure the config is loaded before reading the base salary.
        ensureLoaded();
        // Levels missing from the table use the configured base salary. The default argument is
        // evaluated on every call, even when the level is present. Example: after load with a
        // salaries tag holding only keys 1 and 3, levels 2, 4 and 5 return the base salary.
        return rankSalaries.getOrDefault(rankLevel, ConfigManager.getBaseSalary());
    }

    /**
     * Устанавливает зарплату для ранга
     */
    public void setSalaryForRank(int rankLevel, int amount) {
        // Any integer level is accepted and saved, but load only reads keys 1 to 5 back.
        rankSalaries.put(rankLevel, amount);
        setDirty();

        // Уведомляем полицейских этого ранга
        for (PoliceOfficer officer : officers.values()) {
            // Only officers whose current rank level matches are notified; the new amount affects
            // their next payout through getSalaryForRank.
            if (officer.rank.getLevel() == rankLevel) {
                // Offline officers get a null player here and receive no message.
                ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(officer.playerId);
                if (player != null) {
                    player.sendSystemMessage(Component.literal(" \u00a7e\u26a1 \u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0430 \u0437\u0430\u0440\u043f\u043b\u0430\u0442\u0430 \u0434\u043b\u044f \u0432\u0430\u0448\u0435\u0433\u043e \u0440\u0430\u043d\u0433\u0430! \u0422\u0435\u043f\u0435\u0440\u044c: \u00a7a" + amount + "\u20bd"));
                }
            }
        }
    }

    /**
     * Получает список всех зарплат
     */
    public String getSalariesList() {
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("\u00a76\u00a7l\u2551     \u0417\u0410\u0420\u041f\u041b\u0410\u0422\u042b \u041f\u041e\u041b\u0418\u0426\u0418\u0418     \u2551\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");

        // Lists the fixed levels 1 to 5 and resolves each through getSalaryForRank, so config
        // fallbacks appear the same way they are paid.
        for (int i = 1; i <= 5; i++) {
            PoliceRank rank = PoliceRank.getByLevel(i);
            sb.append("\u00a7f\u2502 ").append(rank.getDisplayName()).append("\u00a7f: \u00a7a").append(getSalaryForRank(i)).append("\u20bd\n");
        }

        sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        return sb.toString();
    }

    /**
     * Устроиться в полицию
     */
    public boolean joinPolice(ServerPlayer player) {
        // Rejects a second join so an existing record, with its rank and arrest count, is never
        // replaced by a fresh PRIVATE one.
        if (officers.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0412\u044b \u0443\u0436\u0435 \u0432 \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));
            return false;
        }

        // The display name is copied at join time and is not refreshed later, so the lists show
        // the name the player had when joining.
        PoliceOfficer officer = new PoliceOfficer(player.getUUID(), player.getName().getString());
        // Membership exists from this point; later methods find the officer through this UUID key.
        officers.put(player.getUUID(), officer);
        setDirty();

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2551     \u0414\u041e\u0411\u0420\u041e \u041f\u041e\u0416\u0410\u041b\u041e\u0412\u0410\u0422\u042c     \u2551"));
        player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2551     \u0412 \u041f\u041e\u041b\u0418\u0426\u0418\u042e!            \u2551"));
        player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        // Sent after the record is stored, so the card shows the starting rank and its current
        // salary.
        player.sendSystemMessage(officer.getFormattedInfo(this));
        player.sendSystemMessage(Component.literal(""));

        return true;
    }

    /**
     * Уволиться из полиции
     */
    public boolean leavePolice(ServerPlayer player) {
        // remove both tests membership and deletes the record, returning null when the player was
        // not an officer; the arrest cooldown entry stays in its own map.
        PoliceOfficer officer = officers.remove(player.getUUID());
        if (officer == null) {
            player.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0412\u044b \u043d\u0435 \u0432 \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));
            return false;
        }

        // A chief who leaves leaves the chief slot empty, so isChief stays false for everyone
        // until setChief is called again.
        if (player.getUUID().equals(chiefId)) {
            chiefId = null;
        }
        setDirty();
        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2551     \u0412\u042b \u041f\u041e\u041a\u0418\u041d\u0423\u041b\u0418 \u041f\u041e\u041b\u0418\u0426\u0418\u042e   \u2551"));
        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.sendSystemMessage(Component.literal(""));

        return true;
    }

    /**
     * Назначить начальника полиции
     */
    public boolean setChief(ServerPlayer admin, ServerPlayer target) {
        // The target must already be an officer; the chief is always picked from the membership
        // table.
        PoliceOfficer officer = officers.get(target.getUUID());
        if (officer == null) {
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0418\u0433\u0440\u043e\u043a \u043d\u0435 \u0432 \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));
            return false;
        }

        // Убираем начальника у старого
        if (chiefId != null) {
            // The previous chief is only notified, and only if still a member and online; that
            // officer's rank is left as it is.
            PoliceOfficer oldChief = officers.get(chiefId);
            if (oldChief != null) {
                ServerPlayer oldChiefPlayer = admin.getServer().getPlayerList().getPlayer(chiefId);
                if (oldChiefPlayer != null) {
                    oldChiefPlayer.sendSystemMessage(Component.literal(" \u00a7c\u2020 \u0412\u044b \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0438\u043a \u043f\u043e\u043b\u0438\u0446\u0438\u0438"));
                }
            }
        }

        // Назначаем новому
        chiefId = target.getUUID();
        // Sets the new chief's rank to GENERAL directly, bypassing promote's step-by-step limits.
        officer.rank = PoliceRank.GENERAL; // Начальник всегда генерал
        setDirty();

        String message = "\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                "\u00a76\u00a7l\u2551   \u041d\u0410\u0417\u041d\u0410\u0427\u0415\u041d \u041d\u0410\u0427\u0410\u041b\u042c\u041d\u0418\u041a!    \u2551\n" +
                "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                " \u00a7f\u041d\u043e\u0432\u044b\u0439 \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0438\u043a \u043f\u043e\u043b\u0438\u0446\u0438\u0438:\n" +
                " \u00a7e" + target.getName().getString() + " \u00a7f- " + officer.rank.getDisplayName();

        // The announcement goes to every online player, not just officers.
        for (ServerPlayer p : admin.getServer().getPlayerList().getPlayers()) {
            p.sendSystemMessage(Component.literal(message));
        }

        target.sendSystemMessage(Component.literal(" \u00a7a\u2713 \u0412\u044b \u043d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u044b \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0438\u043a\u043e\u043c \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));

        return true;
    }

    /**
     * Повысить полицейского
     */
    public boolean promote(ServerPlayer admin, ServerPlayer target) {
        PoliceOfficer officer = officers.get(target.getUUID());
        if (officer == null) {
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0418\u0433\u0440\u043e\u043a \u043d\u0435 \u0432 \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));
            return false;
        }

        // canPromote decides whether a higher rank exists; at the top rank nothing changes and the
        // admin is told.
        if (!officer.rank.canPromote()) {
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u042d\u0442\u043e \u043c\u0430\u043a\u0441\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u0439 \u0440\u0430\u043d\u0433!"));
            return false;
        }

        PoliceRank oldRank = officer.rank;
        // Moves exactly one rank up through getNext and marks the data for saving before any
        // messages are sent.
        officer.rank = officer.rank.getNext();
        setDirty();

        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u2551        \u041f\u041e\u0412\u042b\u0428\u0415\u041d\u0418\u0415!         \u2551"));
        target.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendSystemMessage(Component.literal(" \u00a7f" + oldRank.getDisplayName() + " \u00a7f\u2192 " + officer.rank.getDisplayName()));
        target.sendSystemMessage(Component.literal(" \u00a7f\u0417\u0430\u0440\u043f\u043b\u0430\u0442\u0430: \u00a7a" + getSalaryForRank(officer.rank.getLevel()) + "\u20bd"));
        target.sendSystemMessage(Component.literal(""));

        admin.sendSystemMessage(Component.literal(" \u00a7a\u2713 " + target.getName().getString() + " \u043f\u043e\u0432\u044b\u0448\u0435\u043d \u0434\u043e " + officer.rank.getDisplayName()));

        return true;
    }

    /**
     * Понизить полицейского
     */
    public boolean demote(ServerPlayer admin, ServerPlayer target) {
        PoliceOfficer officer = officers.get(target.getUUID());
        if (officer == null) {
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0418\u0433\u0440\u043e\u043a \u043d\u0435 \u0432 \u043f\u043e\u043b\u0438\u0446\u0438\u0438!"));
            return false;
        }

        // Нельзя понизить начальника
        if (target.getUUID().equals(chiefId)) {
            // The chief cannot be demoted directly; the chief slot must first pass to someone else
            // or be emptied by leaving.
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0441\u043d\u0438\u043c\u0438\u0442\u0435 \u0441 \u0434\u043e\u043b\u0436\u043d\u043e\u0441\u0442\u0438 \u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0438\u043a\u0430!"));
            return false;
        }

        // Level 1 is the lowest rank, so nothing below it exists to move to.
        if (officer.rank.getLevel() <= 1) {
            admin.sendSystemMessage(Component.literal("\u00a7c\u2716 \u041d\u0435\u043b\u044c\u0437\u044f \u043f\u043e\u043d\u0438\u0437\u0438\u0442\u044c \u0440\u044f\u0434\u043e\u0432\u043e\u0433\u043e!"));
            return false;
        }

        PoliceRank oldRank = officer.rank;
        // Steps down one level through getByLevel, so a level 3 officer becomes level 2.
        officer.rank = PoliceRank.getByLevel(officer.rank.getLevel() - 1);
        setDirty();

        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2551        \u041f\u041e\u041d\u0418\u0416\u0415\u041d\u0418\u0415          \u2551"));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendSystemMessage(Component.literal(" \u00a7f" + oldRank.getDisplayName() + " \u00a7f\u2192 " + officer.rank.getDisplayName()));
        target.sendSystemMessage(Component.literal(" \u00a7f\u0417\u0430\u0440\u043f\u043b\u0430\u0442\u0430: \u00a7a" + getSalaryForRank(officer.rank.getLevel()) + "\u20bd"));
        target.sendSystemMessage(Component.literal(""));

        admin.sendSystemMessage(Component.literal(" \u00a7a\u2713 " + target.getName().getString() + " \u043f\u043e\u043d\u0438\u0436\u0435\u043d \u0434\u043e " + officer.rank.getDisplayName()));

        return true;
    }

    /**
     * Проверить, может ли арестовать
     */
    public boolean canArrest(ServerPlayer officer) {
        // Non-members are refused without any message.
        PoliceOfficer pol = officers.get(officer.getUUID());
        if (pol == null) return false;

        // No entry means no registered arrest yet, so the first arrest is never delayed.
        Long lastArrest = arrestCooldowns.get(officer.getUUID());
        if (lastArrest != null) {
            // The cooldown is fixed at 30000 ms here and is not taken from the config.
            long cooldown = 30000L; // 30 секунд кулдаун между арестами
            if (System.currentTimeMillis() - lastArrest < cooldown) {
                // Remaining time is truncated to whole seconds. Example: last arrest 12345 ms ago
                // gives (30000 - 12345) / 1000 = 17 seconds shown.
                long remaining = (cooldown - (System.currentTimeMillis() - lastArrest)) / 1000;
                officer.sendSystemMessage(Component.literal(" \u00a7c\u23f3 \u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435 " + remaining + " \u0441\u0435\u043a."));
                return false;
            }
        }
        return true;
    }

    /**
     * Зарегистрировать арест
     */
    public void registerArrest(ServerPlayer officer) {
        // Counts an arrest and starts the cooldown; callers are expected to check canArrest first,
        // since nothing here refuses an arrest during the cooldown.
        PoliceOfficer pol = officers.get(officer.getUUID());
        if (pol != null) {
            pol.arrestsMade++;
            // Stores the current time that canArrest measures the 30-second window from.
            arrestCooldowns.put(officer.getUUID(), System.currentTimeMillis());
            setDirty();
        }
    }

    /**
     * Выплатить жалованье всем полицейским, находящимся онлайн
     */
    public int paySalaries() {
        int paid = 0;
        int totalAmount = 0;

        // Pays only officers who are online right now; offline officers receive nothing for this
        // round.
        for (PoliceOfficer officer : officers.values()) {
            ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(officer.playerId);
            if (player != null) {
                // Resolved through getSalaryForRank, so a level missing from the table pays the
                // configured base salary.
                int salary = getSalaryForRank(officer.rank.getLevel());

                // Выплачиваем на банковский счет
                EconomyUtils.depositToBank(player, salary);

                // Keeps the lifetime salary total on the record; it is written to the save under
                // salary_paid.
                officer.totalSalaryPaid += salary;
                paid++;
                totalAmount += salary;

                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2551     \u041f\u041e\u041b\u0423\u0427\u0415\u041d\u041e \u0416\u0410\u041b\u041e\u0412\u0410\u041d\u042c\u0415    \u2551"));
                player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.sendSystemMessage(Component.literal(" \u00a7f\u0421\u0443\u043c\u043c\u0430: \u00a7a+" + salary + "\u20bd"));
                player.sendSystemMessage(Component.literal(" \u00a7f\u0420\u0430\u043d\u0433: " + officer.rank.getDisplayName()));
                player.sendSystemMessage(Component.literal(""));
            }
        }

        // Marks the data for saving only when at least one payment changed a record; with nobody
        // online nothing changes and nothing is logged.
        if (paid > 0) {
            setDirty();
            RussianMoneyMod.LOGGER.info("\u0412\u044b\u043f\u043b\u0430\u0447\u0435\u043d\u043e \u0436\u0430\u043b\u043e\u0432\u0430\u043d\u044c\u0435 {} \u043f\u043e\u043b\u0438\u0446\u0435\u0439\u0441\u043a\u0438\u043c \u043d\u0430 \u0441\u0443\u043c\u043c\u0443 {}\u20bd", paid, totalAmount);
        }

        return paid;
    }

    /**
     * Получить список полицейских
     */
    public String getPoliceList() {
        // An empty membership returns a single-line message instead of an empty frame.
        if (officers.isEmpty()) {
            return "\u00a77\u0412 \u043f\u043e\u043b\u0438\u0446\u0438\u0438 \u043d\u0438\u043a\u043e\u0433\u043e \u043d\u0435\u0442";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("\u00a79\u00a7l\u2551        \u041f\u041e\u041b\u0418\u0426\u0418\u042f \u0421\u0415\u0420\u0412\u0415\u0420\u0410         \u2551\n");
        sb.append("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");

        // Sorts by rank level, highest first; officers of equal rank keep the map's iteration
        // order, which HashMap does not define.
        List<PoliceOfficer> sorted = officers.values().stream()
                .sorted((a, b) -> Integer.compare(b.rank.getLevel(), a.rank.getLevel()))
                .toList();

        for (PoliceOfficer officer : sorted) {
            // Only the officer whose UUID matches chiefId gets the marker; with no chief nobody
            // does.
            String chiefMark = officer.playerId.equals(chiefId) ? " \u00a76\u00a7l\ud83d\udc6e" : "";
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("\u00a7f\u2502 ").append(officer.rank.getDisplayName())
                    .append(" \u00a7e").append(officer.playerName)
                    .append(chiefMark).append("\n");
            sb.append("\u00a7f\u2502   \u00a77\u0410\u0440\u0435\u0441\u0442\u043e\u0432: \u00a7b").append(officer.arrestsMade).append("\n");
            sb.append("\u00a7f\u2502   \u00a77\u0417\u0430\u0440\u043f\u043b\u0430\u0442\u0430: \u00a7a").append(getSalaryForRank(officer.rank.getLevel())).append("\u20bd\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        }

        return sb.toString();
    }

    /**
     * Получить данные полицейского (null, если игрок не в полиции)
     */
    public PoliceOfficer getOfficer(UUID playerId) {
        // Returns the live record, so changes to its public fields alter stored state without
        // setDirty being called.
        return officers.get(playerId);
    }

    /**
     * Получить всех полицейских
     */
    public Collection<PoliceOfficer> getAllOfficers() {
        // Returns the map's live values view; removing through it deletes members, and none of
        // these changes mark the data for saving.
        return officers.values();
    }

    /**
     * Проверяет, является ли игрок начальником
     */
    public boolean isChief(UUID playerId) {
        // playerId must be non-null; a null chiefId just yields false.
        return playerId.equals(chiefId);
    }

    /**
     * Clears all three maps first, so the result depends only on the tag and never mixes with
     * earlier contents or the constructor defaults.
     */
    public void load(CompoundTag tag) {
        officers.clear();
        arrestCooldowns.clear();
        rankSalaries.clear();

        // An unparsable chief string is ignored, and chiefId keeps whatever value it already had.
        if (tag.contains("chief")) {
            try {
                chiefId = UUID.fromString(tag.getString("chief"));
            } catch (Exception e) {
                // ignore
            }
        }

        // Загружаем зарплаты
        if (tag.contains("salaries")) {
            // Reads only keys 1 to 5 from the salaries tag, which save always writes. Any level
            // missing from it stays absent, because the map was cleared above, and then falls back
            // to the config base salary; the full default table is used only when the tag has no
            // salaries entry at all.
            CompoundTag salTag = tag.getCompound("salaries");
            for (int i = 1; i <= 5; i++) {
                if (salTag.contains(String.valueOf(i))) {
                    rankSalaries.put(i, salTag.getInt(String.valueOf(i)));
                }
            }
        } else {
            // Значения по умолчанию
            rankSalaries.put(1, 500);
            rankSalaries.put(2, 1000);
            rankSalaries.put(3, 2000);
            rankSalaries.put(4, 3500);
            rankSalaries.put(5, 5000);
        }

        // Each officer entry is keyed by the UUID string; a bad key or entry is logged and skipped
        // without stopping the others.
        if (tag.contains("officers")) {
            CompoundTag offTag = tag.getCompound("officers");
            for (String key : offTag.getAllKeys()) {
                try {
                    CompoundTag ot = offTag.getCompound(key);
                    UUID uuid = UUID.fromString(key);
                    // The constructor's current-time joinedAt is replaced a few lines below by the
                    // stored value; keys missing from the entry read as zero or empty.
                    PoliceOfficer officer = new PoliceOfficer(uuid, ot.getString("name"));
                    // The stored level is turned back into a rank through getByLevel, the reverse
                    // of getLevel in save.
                    officer.rank = PoliceRank.getByLevel(ot.getInt("rank"));
                    officer.joinedAt = ot.getLong("joined");
                    officer.arrestsMade = ot.getInt("arrests");
                    officer.totalSalaryPaid = ot.getLong("salary_paid");
                    officers.put(uuid, officer);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438 \u043e\u0444\u0438\u0446\u0435\u0440\u0430: {}", e.getMessage());
                }
            }
        }

        // Restores the arrest timestamps so cooldowns carry over a reload; keys that are not UUIDs
        // are dropped silently.
        if (tag.contains("cooldowns")) {
            CompoundTag cdTag = tag.getCompound("cooldowns");
            for (String key : cdTag.getAllKeys()) {
                try {
                    arrestCooldowns.put(UUID.fromString(key), cdTag.getLong(key));
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes every map under the keys load reads: chief, salaries, officers and cooldowns.
     */
    @Override
    @NotNull
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // The chief key is written only when a chief exists; with no chief it is simply absent.
        if (chiefId != null) {
            tag.putString("chief", chiefId.toString());
        }

        // Сохраняем зарплаты
        CompoundTag salTag = new CompoundTag();
        // Salary keys are the level numbers as strings, which load reads back with String.valueOf
        // for levels 1 to 5.
        for (Map.Entry<Integer, Integer> entry : rankSalaries.entrySet()) {
            salTag.putInt(String.valueOf(entry.getKey()), entry.getValue());
        }
        tag.put("salaries", salTag);

        CompoundTag offTag = new CompoundTag();
        // Each officer becomes a nested tag under its UUID string, with the rank stored as its
        // numeric level.
        for (Map.Entry<UUID, PoliceOfficer> entry : officers.entrySet()) {
            CompoundTag ot = new CompoundTag();
            PoliceOfficer o = entry.getValue();
            ot.putString("name", o.playerName);
            ot.putInt("rank", o.rank.getLevel());
            ot.putLong("joined", o.joinedAt);
            ot.putInt("arrests", o.arrestsMade);
            ot.putLong("salary_paid", o.totalSalaryPaid);
            offTag.put(entry.getKey().toString(), ot);
        }
        tag.put("officers", offTag);

        // Stores every cooldown timestamp, including those of officers who have since left.
        CompoundTag cdTag = new CompoundTag();
        for (Map.Entry<UUID, Long> entry : arrestCooldowns.entrySet()) {
            cdTag.putLong(entry.getKey().toString(), entry.getValue());
        }
        tag.put("cooldowns", cdTag);

        return tag;
    }

    /**
     * Добавить бонус за арест
     */
    public void addArrestBonus(ServerPlayer officer) {
        // Non-members get nothing. For a member, the arrest count rises but no cooldown is set,
        // unlike registerArrest.
        PoliceOfficer pol = officers.get(officer.getUUID());
        if (pol != null) {
            pol.arrestsMade++;
            // The bonus is only added to the shift total in the player's persistent data below; no
            // money is deposited here.
            int bonus = ConfigManager.getBonusPerArrest();

            // Начисляем на текущую смену
            int currentEarned = officer.getPersistentData().getInt("rm_police_shift_earned");
            // Missing persistent keys read as 0, so the first bonus of a shift starts from zero.
            // Example: stored 200 plus a bonus of 50 gives 250.
            officer.getPersistentData().putInt("rm_police_shift_earned", currentEarned + bonus);

            // Обновляем счетчик арестов
            int arrests = officer.getPersistentData().getInt("rm_police_shift_arrests");
            // Counts this arrest for the current shift, separately from the lifetime arrestsMade
            // on the record.
            officer.getPersistentData().putInt("rm_police_shift_arrests", arrests + 1);

            // Only arrestsMade lives in this saved data; the two shift keys are stored on the
            // player.
            setDirty();
        }
    }

    /**
     * Loads the config at most once in practice, before any lookup that needs a config value.
     */
    private void ensureLoaded() {
        if (!ConfigManager.isLoaded()) {
            ConfigManager.loadConfigs();
        }
    }
}
