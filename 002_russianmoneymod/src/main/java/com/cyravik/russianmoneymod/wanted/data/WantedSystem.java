/*
 * Keeps per-player wanted-star records in world saved data and turns kills, commands and pay days
 * into star changes. Records live in one map keyed by player UUID, reached through get(), which on
 * the server returns the instance stored with the overworld. Each change marks the data dirty so
 * save() writes it to NBT, and load() rebuilds the map. Changes are pushed to online players
 * through syncWantedLevel, which sends their star count, or 0 when not wanted. Stars are set by
 * addWanted, raised by onPlayerKill through addWantedStars, lowered one step by onPayDay, and
 * cleared by removeWanted or arrestWanted, with chat notices for most changes.
 */
package com.cyravik.russianmoneymod.wanted.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.police.data.PoliceRankManager;
import com.cyravik.russianmoneymod.wanted.network.WantedSyncPacket;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

/**
 * Saved data holding the wanted records, also registered on the mod event bus so its static
 * onPlayerKill handler runs on every living death.
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class WantedSystem extends SavedData {
    /**
     * Key under which the overworld's data storage keeps this object, so all dimensions share one
     * record set.
     */
    private static final String DATA_NAME = "russianmoneymod_wanted";

    /**
     * Only source of truth for who is wanted; a player is wanted exactly when their UUID is a key
     * here.
     */
    private final Map<UUID, WantedPlayer> wantedPlayers = new HashMap<>();
    /**
     * Entries are dropped together with the matching wantedPlayers entry, and neither load() nor
     * save() reads or writes this map.
     */
    private final Map<UUID, Long> wantedExpireTimes = new HashMap<>();

    public static WantedSystem get(Level level) {
        // On the client a new empty instance is returned each call, so its maps hold nothing;
        // client code learns star counts from WantedSyncPacket instead.
        if (level.isClientSide) {
            // Клиент не имеет доступа к данным SavedData серверного мира через level.getDataStorage().
            // Необходимо использовать механизмы синхронизации, например, пакеты.
            return new WantedSystem(); // Возвращаем "пустой" экземпляр для клиента-заглушку
        }
        // Для серверной стороны
        ServerLevel overworld = level.getServer().overworld();
        // computeIfAbsent creates an empty instance on first use and later returns the cached one,
        // so changes made through any level go into the same object.
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(
                        WantedSystem::new, // Конструктор для создания нового экземпляра
                        (tag, provider) -> { // Функция десериализации
                            WantedSystem system = new WantedSystem();
                            // The deserializer ignores the provider; load() reads only the
                            // "wanted" compound.
                            system.load(tag);
                            return system;
                        }
                ),
                DATA_NAME
        );
    }

    // Конструктор для новых данных
    public WantedSystem() {
        super();
    }

    /**
     * Builds an instance straight from NBT through load(), clearing both maps first.
     */
    public WantedSystem(CompoundTag tag) {
        load(tag);
    }

    /**
     * One wanted record; level, reason, addedBy and wantedSince are changed in place when a player
     * is re-flagged, while playerName keeps the name seen at creation.
     */
    public static class WantedPlayer {
        public final UUID playerId;
        public String playerName;
        public WantedLevel level;
        public long wantedSince;
        public String reason;
        public UUID addedBy; // UUID того, кто объявил розыск

        public WantedPlayer(UUID playerId, String playerName, WantedLevel level, String reason, UUID addedBy) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.level = level;
            // Set to the creation time here; load() overwrites it with the stored value
            // afterwards.
            this.wantedSince = System.currentTimeMillis();
            this.reason = reason;
            this.addedBy = addedBy;
        }

        /**
         * Builds a multi-line colored card with name, star level, reason, jail term from config
         * and bounty reward.
         */
        public Component getFormattedInfo() {
            StringBuilder sb = new StringBuilder();

            sb.append("§c§l╔═══════════════════════════╗\n");
            sb.append("§c§l║        В РОЗЫСКЕ         ║\n");
            sb.append("§c§l╚═══════════════════════════╝\n");
            sb.append("§f┌───────────────────────────┐\n");
            sb.append("§f│ §7Игрок: §e").append(playerName).append("\n");
            sb.append("§f│ §7Уровень: ").append(level.getDisplayName()).append("\n");
            sb.append("§f│ §7Причина: §7").append(reason).append("\n");
            sb.append("§f│ §7Срок: §e").append(getJailMinutes()).append(" мин\n");
            sb.append("§f│ §7Награда: §a").append(level.getBountyReward()).append("₽\n");
            sb.append("§f└───────────────────────────┘\n");

            return Component.literal(sb.toString());
        }

        /**
         * Jail term depends only on the star count and is read from ConfigManager on each call, so
         * config changes apply to existing records.
         */
        public int getJailMinutes() {
            return ConfigManager.getJailTimeForStars(this.level.getLevel());
        }
    }

    /**
     * Sets, rather than adds to, the target's star level; returns false only for a star count
     * outside 1..6.
     */
    public boolean addWanted(ServerPlayer adder, ServerPlayer target, int stars, String reason) {
        if (stars < 1 || stars > 6) {
            // A player flagging themself with a bad count gets no error message.
            if (!adder.getUUID().equals(target.getUUID()))
                adder.sendSystemMessage(Component.literal("§c✖ Количество звёзд от 1 до 6!"));
            return false;
        }

        WantedLevel level = WantedLevel.getByLevel(stars);
        WantedPlayer existing = wantedPlayers.get(target.getUUID());

        // Re-flagging keeps the stored name but replaces level, reason and who flagged, and
        // restarts wantedSince.
        if (existing != null) {
            existing.level = level;
            existing.reason = reason;
            existing.addedBy = adder.getUUID();
            existing.wantedSince = System.currentTimeMillis();
        } else {
            wantedPlayers.put(target.getUUID(), new WantedPlayer(target.getUUID(), target.getName().getString(), level, reason, adder.getUUID()));
        }

        this.setDirty();
        // Sends the new star count to the target client right after the change.
        syncWantedLevel(target); // Синхронизируем с клиентом

        // МИНИМАЛЬНЫЕ УВЕДОМЛЕНИЯ
        if (!adder.getUUID().equals(target.getUUID())) {
            // Если розыск объявляет другой игрок - всему серверу
            String starsDisplay = getStarsDisplay(stars);
            String message = String.format(
                    "§c§l╔══════════════════════════╗\n" +
                            "§c§l║     ОБЪЯВЛЕН РОЗЫСК!     ║\n" +
                            "§c§l╚══════════════════════════╝\n" +
                            " §fИгрок: §e%s\n" +
                            " §fУровень: %s\n" +
                            " §fПричина: §7%s\n" +
                            " §fКем: §7%s",
                    target.getName().getString(),
                    starsDisplay,
                    reason,
                    adder.getName().getString()
            );

            // Every online player, including adder and target, gets the announcement; the target
            // then gets one extra warning line.
            for (ServerPlayer player : adder.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(Component.literal(message));
            }

            target.sendSystemMessage(Component.literal(" §c§l⚠ ВЫ ОБЪЯВЛЕНЫ В РОЗЫСК! ⚠"));
        } else {
            // Самообъявление
            String starsDisplay = getStarsDisplay(stars);
            target.sendSystemMessage(Component.literal(" §c⚠ Вы объявлены в розыск! " + starsDisplay));

            // Слух для случайных игроков на сервере
            for (ServerPlayer player : target.getServer().getPlayerList().getPlayers()) {
                // Each other online player has an independent 10% chance to hear the rumor, so
                // none or several may get it.
                if (!player.equals(target) && Math.random() < 0.1) {
                    player.sendSystemMessage(Component.literal(" §7[Слух] Говорят, §e" + target.getName().getString() + " §7в розыске..."));
                }
            }
        }

        RussianMoneyMod.LOGGER.info("Игрок {} объявлен в розыск {} звезд", target.getName().getString(), stars);
        return true;
    }

    /**
     * Colors stars by position: first two yellow, next two gold, rest red; for 5 stars that is two
     * §e★, two §6★, one §c★.
     */
    private String getStarsDisplay(int stars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stars; i++) {
            if (i < 2) sb.append("§e★");
            else if (i < 4) sb.append("§6★");
            else sb.append("§c★");
        }
        return sb.toString();
    }

    /**
     * remover may be null, as when called with no acting player; then no messages are sent either
     * way.
     */
    public boolean removeWanted(ServerPlayer remover, ServerPlayer target) {
        // Removing first and testing the result decides in one lookup whether the player was
        // wanted.
        WantedPlayer wanted = wantedPlayers.remove(target.getUUID());
        if (wanted == null) {
            if (remover != null && !remover.getUUID().equals(target.getUUID()))
                remover.sendSystemMessage(Component.literal("§c✖ Игрок не в розыске!"));
            return false;
        }

        wantedExpireTimes.remove(target.getUUID());
        this.setDirty();
        // The record is gone, so the target's client receives 0 stars.
        syncWantedLevel(target);

        // МИНИМАЛЬНЫЕ УВЕДОМЛЕНИЯ
        if (remover != null && !remover.getUUID().equals(target.getUUID())) {
            // Если снимает другой игрок
            String message = String.format(
                    "§a§l╔══════════════════════════╗\n" +
                            "§a§l║      РОЗЫСК СНЯТ!        ║\n" +
                            "§a§l╚══════════════════════════╝\n" +
                            " §fИгрок: §e%s\n" +
                            " §fСнял: §7%s",
                    target.getName().getString(),
                    remover.getName().getString()
            );

            // The removal notice goes out only when another player removed the flag; self-removal
            // is silent.
            for (ServerPlayer player : remover.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(Component.literal(message));
            }

            target.sendSystemMessage(Component.literal(" §a✓ С вас снят розыск"));
        }

        return true;
    }

    /**
     * Clears the target's record and tells only online police officers; returns false with no
     * effect when the target is not wanted.
     */
    public boolean arrestWanted(ServerPlayer officer, ServerPlayer target) {
        WantedPlayer wanted = wantedPlayers.get(target.getUUID());
        if (wanted == null) return false;

        // The removed record is kept in wanted so its level still supplies the bounty shown below.
        wantedPlayers.remove(target.getUUID());
        wantedExpireTimes.remove(target.getUUID());
        this.setDirty();
        syncWantedLevel(target);

        PoliceRankManager ranks = PoliceRankManager.get(officer.level());

        String message = String.format(
                "§a§l✓ ПРЕСТУПНИК АРЕСТОВАН!\n" +
                        " §fОфицер: §b%s\n" +
                        " §fПреступник: §c%s\n" +
                        " §fНаграда: §a%d₽",
                officer.getName().getString(),
                target.getName().getString(),
                wanted.level.getBountyReward()
        );

        // An online player counts as police when PoliceRankManager returns an officer entry for
        // their UUID.
        for (ServerPlayer player : officer.getServer().getPlayerList().getPlayers()) {
            if (ranks.getOfficer(player.getUUID()) != null) {
                player.sendSystemMessage(Component.literal(message));
            }
        }

        // The true flag shows this text in the action bar rather than in chat.
        target.displayClientMessage(Component.literal("§c§l⚠ ВЫ АРЕСТОВАНЫ! ⚠"), true);
        return true;
    }

    public void syncWantedLevel(ServerPlayer player) {
        WantedPlayer wanted = wantedPlayers.get(player.getUUID());
        // Missing records map to 0, which is how clients learn a flag was cleared.
        int level = (wanted != null) ? wanted.level.getLevel() : 0;
        PacketDistributor.sendToPlayer(player, new WantedSyncPacket(level));
    }

    // ========== ЛОГИКА РОЗЫСКА ==========

    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        // Acts only when a player kills a different player; mob kills, deaths of non-players and
        // self-kills return early.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            // Проверяем, является ли убитый сущность игроком
            if (!(event.getEntity() instanceof ServerPlayer)) {
                return; // Это не игрок, выходим
            }
            ServerPlayer victim = (ServerPlayer) event.getEntity();

            if (killer.getUUID().equals(victim.getUUID())) {
                return; // Самоубийство
            }

            RussianMoneyMod.LOGGER.info("Player {} killed player {}", killer.getName().getString(), victim.getName().getString());

            // Police status of both sides is read once here and drives which of the four branches
            // runs.
            PoliceRankManager ranks = PoliceRankManager.get(killer.level());
            boolean killerIsPolice = ranks.getOfficer(killer.getUUID()) != null;
            boolean victimIsPolice = ranks.getOfficer(victim.getUUID()) != null;

            WantedSystem wanted = WantedSystem.get(killer.level());
            JailSystem jail = JailSystem.get(killer.level());

            // The victim's record is captured before any branch runs, so branch two can still read
            // its jail term after removeWanted deletes it.
            WantedPlayer victimWanted = wanted.getWanted(victim.getUUID());
            boolean victimIsWanted = (victimWanted != null);

            // === СЛУЧАЙ 1: Полицейский убит (любым игроком) ===
            if (victimIsPolice) {
                // Checked first, so a police officer killing another officer also lands here and
                // gains 3 stars; addWantedStars caps the total at 6.
                wanted.addWantedStars(killer.getUUID(), 3, "Убийство полицейского");

                // Мега-уведомление о убийстве полицейского
                String message = String.format(
                        "§c§l⚡ УБИТ ПОЛИЦЕЙСКИЙ! ⚡\n" +
                                " §fУбийца: §e%s\n" +
                                " §fЖертва: §e%s\n" +
                                " §c★ ★ ★ §f(добавлено 3 звезды)",
                        killer.getName().getString(),
                        victim.getName().getString()
                );

                for (ServerPlayer player : killer.getServer().getPlayerList().getPlayers()) {
                    player.sendSystemMessage(Component.literal(message));
                }

                // Особое оповещение для полицейских
                for (ServerPlayer player : killer.getServer().getPlayerList().getPlayers()) {
                    // Besides the chat message sent to all, officers also get an action-bar alert.
                    if (ranks.getOfficer(player.getUUID()) != null) {
                        player.displayClientMessage(Component.literal("§c§l⚠ УБИТ ОФИЦЕР! Убийца в розыске! ⚠"), true);
                    }
                }
            }
            // === СЛУЧАЙ 2: Полицейский убивает преступника ===
            else if (victimIsWanted && killerIsPolice) {
                // Since killer and victim differ, this also broadcasts the "wanted removed" notice
                // to every online player.
                wanted.removeWanted(killer, victim);

                // Half the configured term with integer division, floored at 5 minutes: a
                // 25-minute term gives 12, an 8-minute term gives 4, raised to 5.
                int jailMinutes = victimWanted.getJailMinutes() / 2;
                if (jailMinutes < 5) jailMinutes = 5;

                // The neutralized criminal is jailed with the officer as the jailing player.
                jail.jailPlayer(killer, victim, jailMinutes, "Нейтрализация при задержании");

                // Простое уведомление полицейским
                String policeMessage = String.format(
                        "§a§l✓ ПРЕСТУПНИК НЕЙТРАЛИЗОВАН!\n" +
                                " §fОфицер: §b%s\n" +
                                " §fПреступник: §c%s\n" +
                                " §fСрок: §e%d мин §7(50%% от розыска)",
                        killer.getName().getString(),
                        victim.getName().getString(),
                        jailMinutes
                );

                for (ServerPlayer player : killer.getServer().getPlayerList().getPlayers()) {
                    if (ranks.getOfficer(player.getUUID()) != null) {
                        player.sendSystemMessage(Component.literal(policeMessage));
                    }
                }

                killer.sendSystemMessage(Component.literal(" §a✓ Преступник нейтрализован и отправлен в тюрьму на §e" + jailMinutes + " мин"));
                victim.displayClientMessage(Component.literal("§c§l⚠ ВЫ НЕЙТРАЛИЗОВАНЫ И ОТПРАВЛЕНЫ В ТЮРЬМУ! ⚠"), true);
            }
            // === СЛУЧАЙ 3: Полицейский убивает не-преступника (ПРЕВЫШЕНИЕ ПОЛНОМОЧИЙ) ===
            else if (killerIsPolice && !victimIsWanted) {
                // Reached only by an officer killing a player who is neither police nor wanted.
                wanted.addWantedStars(killer.getUUID(), 2, "Превышение полномочий (убийство гражданского)");

                // Мега-уведомление о превышении полномочий
                String message = String.format(
                        "§c§l⚠ ПРЕВЫШЕНИЕ ПОЛНОМОЧИЙ! ⚠\n" +
                                " §fОфицер: §c%s\n" +
                                " §fУбит гражданский: §e%s\n" +
                                " §c★ ★ §f(добавлено 2 звезды розыска)",
                        killer.getName().getString(),
                        victim.getName().getString()
                );

                for (ServerPlayer player : killer.getServer().getPlayerList().getPlayers()) {
                    player.sendSystemMessage(Component.literal(message));
                }

                killer.sendSystemMessage(Component.literal(" §c§lВНИМАНИЕ! Вы убили гражданского и получили 2 звезды розыска!"));
            }
            // === СЛУЧАЙ 4: Гражданский убивает гражданского ===
            else if (!killerIsPolice && !victimIsPolice) {
                // Any non-police killer lands here, even when the victim was wanted, and gains 1
                // star.
                wanted.addWantedStars(killer.getUUID(), 1, "Убийство");

                // Убийце - уведомление, остальным - слух с шансом 30%
                killer.getServer().getPlayerList().getPlayers().forEach(player -> {
                    if (player.equals(killer)) {
                        player.sendSystemMessage(Component.literal(" §c⚠ Вы убили §e" + victim.getName().getString() + " §cи получили 1 звезду розыска!"));
                    } else if (Math.random() < 0.3) {
                        // Each other online player has an independent 30% chance to hear about the
                        // kill.
                        player.sendSystemMessage(Component.literal(" §7[Слух] §e" + killer.getName().getString() + " §7убил §e" + victim.getName().getString()));
                    }
                });
            }
        }
    }

    /**
     * Lowers every wanted player by one star; records at 1 star are removed, so a 3-star player
     * goes to 2 and a 1-star player is cleared.
     */
    public void onPayDay() {
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entrySet would throw ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();

        for (Map.Entry<UUID, WantedPlayer> entry : wantedPlayers.entrySet()) {
            WantedPlayer wanted = entry.getValue();
            if (wanted.level.getLevel() == 1) {
                toRemove.add(entry.getKey());
            } else {
                // Changing the level of the value object in place is allowed while iterating,
                // since it does not alter the map's structure.
                wanted.level = WantedLevel.getByLevel(wanted.level.getLevel() - 1);
            }
        }

        for (UUID uuid : toRemove) {
            wantedPlayers.remove(uuid);
            wantedExpireTimes.remove(uuid);
        }

        // Оставшиеся в розыске получили понижение уровня
        if (!toRemove.isEmpty() || !wantedPlayers.isEmpty()) {
            // Reached whenever the map held any record before the pay day.
            this.setDirty();

            for (ServerPlayer player : RussianMoneyMod.getServer().getPlayerList().getPlayers()) {
                // Every online player is synced, so cleared players receive 0 and players who were
                // never wanted receive 0 again.
                syncWantedLevel(player);
                // Only players still wanted after the step get the lowered-level message; those
                // cleared get none.
                if (wantedPlayers.containsKey(player.getUUID())) {
                    WantedPlayer wanted = wantedPlayers.get(player.getUUID());
                    player.sendSystemMessage(Component.literal(" §c⚠ PayDay: ваш уровень розыска понижен до " + wanted.level.getDisplayName()));
                }
            }
        }
    }

    // Метод для прямого добавления звезд (используется при убийствах)
    public boolean addWantedStars(UUID playerId, int starsToAdd, String reason) {
        // Adds stars on top of the current level, capped at 6; 5 plus 3 gives 6, while a player
        // already at 6 gets false and no change.
        if (starsToAdd <= 0 || starsToAdd > 6) {
            return false;
        }

        WantedPlayer existing = wantedPlayers.get(playerId);
        int currentLevel = (existing != null) ? existing.level.getLevel() : 0;
        int newLevel = Math.min(currentLevel + starsToAdd, 6);

        if (newLevel == currentLevel) {
            return false;
        }

        // The record keeps addedBy unchanged when it already exists, because addWantedInternal
        // does not touch that field.
        WantedLevel newWantedLevel = WantedLevel.getByLevel(newLevel);
        return addWantedInternal(playerId, newWantedLevel, reason);
    }

    // Внутренний метод для установки уровня розыска
    private boolean addWantedInternal(UUID playerId, WantedLevel level, String reason) {
        // The player may be offline or the server unavailable; then the record is still stored but
        // no sync packet is sent.
        ServerPlayer player = RussianMoneyMod.getServer() != null ?
                RussianMoneyMod.getServer().getPlayerList().getPlayer(playerId) : null;

        WantedPlayer existing = wantedPlayers.get(playerId);
        if (existing != null) {
            existing.level = level;
            existing.reason = reason;
            existing.wantedSince = System.currentTimeMillis();
        } else {
            // Offline players added for the first time get the placeholder name "Неизвестно", kept
            // until the record is removed.
            String name = (player != null) ? player.getName().getString() : "Неизвестно";
            // A new record made here names the player themself as the one who flagged them.
            wantedPlayers.put(playerId, new WantedPlayer(playerId, name, level, reason, playerId));
        }

        this.setDirty();

        if (player != null) {
            syncWantedLevel(player);
        }

        return true;
    }

    /**
     * Builds the listing shown to users, without reasons or jail terms; order follows HashMap
     * iteration and is not stable.
     */
    public String getWantedList() {
        if (wantedPlayers.isEmpty()) {
            return "§7В розыске никого нет";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("§c§l╔═══════════════════════════╗\n");
        sb.append("§c§l║        В РОЗЫСКЕ         ║\n");
        sb.append("§c§l╚═══════════════════════════╝\n");

        for (WantedPlayer wanted : wantedPlayers.values()) {
            sb.append("§f┌───────────────────────────┐\n");
            sb.append("§f│ §7Игрок: §e").append(wanted.playerName).append("\n");
            sb.append("§f│ §7Уровень: ").append(wanted.level.getDisplayName()).append("\n");
            sb.append("§f│ §7Награда: §a").append(wanted.level.getBountyReward()).append("₽\n");
            sb.append("§f└───────────────────────────┘\n");
        }

        return sb.toString();
    }

    /**
     * Returns null when the player is not wanted.
     */
    public WantedPlayer getWanted(UUID playerId) {
        return wantedPlayers.get(playerId);
    }

    public boolean isWanted(UUID playerId) {
        return wantedPlayers.containsKey(playerId);
    }

    // Загрузка данных из NBT
    public void load(CompoundTag tag) {
        // Both maps are cleared first, so loading replaces rather than merges existing records.
        wantedPlayers.clear();
        wantedExpireTimes.clear();

        if (tag.contains("wanted")) {
            CompoundTag wantedTag = tag.getCompound("wanted");
            for (String key : wantedTag.getAllKeys()) {
                // A bad entry, such as a key or addedBy that is not a UUID string, is skipped on
                // its own without stopping the rest.
                try {
                    CompoundTag wt = wantedTag.getCompound(key);
                    UUID uuid = UUID.fromString(key);
                    WantedPlayer wanted = new WantedPlayer(uuid, wt.getString("name"),
                            WantedLevel.getByLevel(wt.getInt("level")),
                            wt.getString("reason"), UUID.fromString(wt.getString("addedBy")));
                    // Restores the original flag time over the one the constructor set.
                    wanted.wantedSince = wt.getLong("since");
                    wantedPlayers.put(uuid, wanted);
                } catch (Exception e) {
                    // Игнорируем ошибки при загрузке
                }
            }
        }
    }

    @Override
    @NotNull
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Сохраняем в NBT
        CompoundTag wantedTag = new CompoundTag();
        // Writes each record under its player UUID string, the same key format load() parses back.
        for (Map.Entry<UUID, WantedPlayer> entry : wantedPlayers.entrySet()) {
            CompoundTag wt = new CompoundTag();
            WantedPlayer w = entry.getValue();
            wt.putString("name", w.playerName);
            wt.putInt("level", w.level.getLevel());
            wt.putString("reason", w.reason);
            wt.putString("addedBy", w.addedBy.toString());
            wt.putLong("since", w.wantedSince);
            wantedTag.put(entry.getKey().toString(), wt);
        }
        // An empty map still writes an empty "wanted" compound, which load() reads as no records.
        tag.put("wanted", wantedTag);
        return tag;
    }
}
