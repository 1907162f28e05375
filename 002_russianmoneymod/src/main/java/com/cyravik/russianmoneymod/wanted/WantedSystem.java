/*
 * Keeps a saved per-world registry of wanted players, keyed by player UUID, each with a star level
 * from 1 to 6, a reason and the UUID of whoever declared it. addWanted, removeWanted and
 * arrestWanted change the map, call m_77762_(), and then call syncWantedLevel so the affected
 * player's client gets its new level in a WantedSyncPacket; they also send chat banners.
 * onPlayerKill is a static event handler. It checks PoliceRankManager to see whether the killer
 * and victim are police, then routes each player-on-player kill into one of four cases: the killer
 * gets stars, or the wanted victim is cleared and jailed through JailSystem. onPayDay lowers every
 * level by one star and drops one-star entries, while load and m_7176_ read and write the same NBT
 * layout under the "wanted" key.
 */
package com.cyravik.russianmoneymod.wanted;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.ConfigManager;
import com.cyravik.russianmoneymod.jail.JailSystem;
import com.cyravik.russianmoneymod.network.PacketHandler;
import com.cyravik.russianmoneymod.network.WantedSyncPacket;
import com.cyravik.russianmoneymod.police.PoliceRankManager;

import java.util.ArrayList;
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
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

@Mod.EventBusSubscriber(modid = "russianmoneymod")
public class WantedSystem extends SavedData {

    /**
     * Key under which this data is stored and looked up through m_164861_ in get().
     */
    private static final String DATA_NAME = "russianmoneymod_wanted";

    /**
     * Target player UUID to entry; at most one entry per player, so a repeat declaration updates
     * the existing entry instead of adding a second one.
     */
    private final Map<UUID, WantedPlayer> wantedPlayers = new HashMap<>();
    private final Map<UUID, Long> wantedExpireTimes = new HashMap<>();

    public WantedSystem() {}

    /**
     * Every caller, including onPlayerKill, reaches the shared instance through this method rather
     * than a constructor.
     */
    public static WantedSystem get(Level level) {
        // When f_46443_ is set, the caller gets a new empty instance that is not stored anywhere,
        // so lookups find nobody and changes to it are lost.
        if (level.f_46443_) return new WantedSystem();
        ServerLevel serverLevel = level.m_7654_().m_129783_();
        // The instance always comes from the m_129783_() level of the server, whatever level was
        // passed in. Both constructors are handed over, the tag-reading one and the empty one,
        // keyed by DATA_NAME.
        return serverLevel.m_8895_().m_164861_(WantedSystem::new, WantedSystem::new, DATA_NAME);
    }

    /**
     * Builds the instance from saved NBT by delegating to load(), which clears and refills the
     * map.
     */
    public WantedSystem(CompoundTag tag) {
        this.load(tag);
    }

    /**
     * One wanted record. Its fields are public and mutable, so addWanted, onPayDay and load edit
     * them in place.
     */
    public static class WantedPlayer {
        public final UUID playerId;
        public String playerName;
        public WantedLevel level;
        public long wantedSince;
        public String reason;
        public UUID addedBy;

        public WantedPlayer(UUID playerId, String playerName, WantedLevel level, String reason, UUID addedBy) {
            this.playerId = playerId;
            this.playerName = playerName;
            this.level = level;
            // Stamped with the current time here. load() then overwrites it with the saved "since"
            // value.
            this.wantedSince = System.currentTimeMillis();
            this.reason = reason;
            this.addedBy = addedBy;
        }

        /**
         * Builds one chat block from § formatting codes and box-drawing text. Its rows are the
         * stored name, the level's display name, the reason, getJailMinutes() and the level's
         * bounty reward.
         */
        public Component getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
            sb.append("\u00a7c\u00a7l\u2551        \u0412 \u0420\u041e\u0417\u042b\u0421\u041a\u0415         \u2551\n");
            sb.append("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("\u00a7f\u2502 \u00a77\u0418\u0433\u0440\u043e\u043a: \u00a7e").append(playerName).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0423\u0440\u043e\u0432\u0435\u043d\u044c: ").append(level.getDisplayName()).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u041f\u0440\u0438\u0447\u0438\u043d\u0430: \u00a77").append(reason).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0421\u0440\u043e\u043a: \u00a7e").append(getJailMinutes()).append(" \u043c\u0438\u043d\n");
            sb.append("\u00a7f\u2502 \u00a77\u041d\u0430\u0433\u0440\u0430\u0434\u0430: \u00a7a").append(level.getBountyReward()).append("\u20bd\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return Component.m_237113_(sb.toString());
        }

        /**
         * Jail time comes from ConfigManager for the current star count, so it follows the level
         * as onPayDay lowers it.
         */
        public int getJailMinutes() {
            return ConfigManager.getJailTimeForStars(level.getLevel());
        }
    }

    /**
     * Returns false only for a star count outside 1..6. When policeAdmin and target have the same
     * UUID, the call takes the quiet self-declaration path used by onPlayerKill; otherwise it is a
     * public declaration.
     */
    public boolean addWanted(ServerPlayer policeAdmin, ServerPlayer target, int stars, String reason) {
        // Rejected counts such as 0 or 7 change nothing. Only a distinct declarer hears why; a
        // self-declaration fails silently.
        if (stars < 1 || stars > 6) {
            if (!policeAdmin.m_20148_().equals(target.m_20148_())) {
                policeAdmin.m_213846_(Component.m_237113_("\u00a7c\u2716 \u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0437\u0432\u0451\u0437\u0434 \u043e\u0442 1 \u0434\u043e 6!"));
            }
            return false;
        }

        // Looked up even when an existing entry keeps its higher level, in which case this value
        // goes unused.
        WantedLevel level = WantedLevel.getByLevel(stars);

        WantedPlayer existing = wantedPlayers.get(target.m_20148_());
        // A repeat declaration by another player replaces the level outright. For example, a
        // 3-star entry becomes 1 star if called with stars = 1. A self-declaration only raises
        // the level. The stored playerName stays as first recorded, while addedBy and wantedSince
        // are reset.
        if (existing != null) {
            // Обновляем существующего
            if (!policeAdmin.m_20148_().equals(target.m_20148_()) || stars > existing.level.getLevel()) {
                existing.level = level;
            }
            existing.reason = reason;
            existing.addedBy = policeAdmin.m_20148_();
            existing.wantedSince = System.currentTimeMillis();
        } else {
            // Добавляем нового
            wantedPlayers.put(target.m_20148_(),
                    new WantedPlayer(target.m_20148_(), target.m_7755_().getString(),
                            level, reason, policeAdmin.m_20148_()));
        }
        // Runs on both the update and the insert path, before any messages, so the target's client
        // already holds the new level when the chat arrives.
        m_77762_();
        syncWantedLevel(target);

        // A distinct declarer makes the declaration public; a self-declaration only warns the
        // target and may start rumours.
        if (!policeAdmin.m_20148_().equals(target.m_20148_())) {
            // Обычное добавление в розыск (кто-то объявил другого)
            String starsDisplay = getStarsDisplay(stars);
            // starsDisplay is built from the stars argument, not from the stored level.
            String message = String.format(
                    "\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                            "\u00a7c\u00a7l\u2551     \u041e\u0411\u042a\u042f\u0412\u041b\u0415\u041d \u0420\u041e\u0417\u042b\u0421\u041a!     \u2551\n" +
                            "\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                            " \u00a7f\u0418\u0433\u0440\u043e\u043a: \u00a7e%s\n" +
                            " \u00a7f\u0423\u0440\u043e\u0432\u0435\u043d\u044c: %s\n" +
                            " \u00a7f\u041f\u0440\u0438\u0447\u0438\u043d\u0430: \u00a77%s\n" +
                            " \u00a7f\u041a\u0435\u043c: \u00a77%s",
                    target.m_7755_().getString(),
                    starsDisplay,
                    reason,
                    policeAdmin.m_7755_().getString()
            );

            // Sent to every ServerPlayer in the m_11314_() list, which includes both the declarer
            // and the target.
            for (ServerPlayer player : policeAdmin.m_20194_().m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237113_(message));
            }

            // The target gets this personal warning on top of the broadcast banner.
            target.m_213846_(Component.m_237113_(
                    " \u00a7c\u00a7l\u26a0 \u0412\u042b \u041e\u0411\u042a\u042f\u0412\u041b\u0415\u041d\u042b \u0412 \u0420\u041e\u0417\u042b\u0421\u041a! \u26a0"
            ));

        } else {
            // Игрок объявлен сам собой: предупреждение ему и слухи для остальных
            String starsDisplay = getStarsDisplay(stars);
            // The star string again reflects the requested count. For example, a 4-star player
            // self-declared with 1 star keeps 4 stars but is shown one star here.
            target.m_213846_(Component.m_237113_(
                    " \u00a7c\u26a0 \u0412\u044b \u043e\u0431\u044a\u044f\u0432\u043b\u0435\u043d\u044b \u0432 \u0440\u043e\u0437\u044b\u0441\u043a! " + starsDisplay));

            for (ServerPlayer player : target.m_20194_().m_6846_().m_11314_()) {
                // Each other player independently has a 10% chance of a rumour line. With 20
                // others, about 2 hear it on average, and possibly none.
                if (!player.equals(target) && Math.random() < 0.1) {
                    player.m_213846_(Component.m_237113_(
                            " \u00a77[\u0421\u043b\u0443\u0445] \u0413\u043e\u0432\u043e\u0440\u044f\u0442, \u00a7e" + target.m_7755_().getString() + " \u00a77\u0432 \u0440\u043e\u0437\u044b\u0441\u043a\u0435..."
                    ));
                }
            }
        }

        // Logs the requested star count, which can differ from the stored level after a
        // self-declaration that did not raise it.
        RussianMoneyMod.LOGGER.info("\u0418\u0433\u0440\u043e\u043a {} \u043e\u0431\u044a\u044f\u0432\u043b\u0435\u043d \u0432 \u0440\u043e\u0437\u044b\u0441\u043a {} \u0437\u0432\u0435\u0437\u0434",
                target.m_7755_().getString(), stars);

        return true;
    }

    public void updateWantedPositions() {
        for (WantedPlayer wanted : wantedPlayers.values()) {
            ServerPlayer target = RussianMoneyMod.getServer().m_6846_().m_11259_(wanted.playerId);
            if (target != null) {
                int currentZone = getZoneSize(wanted.level.getLevel());
                long timeLeft = calculateTimeLeft(wanted);
            }
        }
    }

    /**
     * One star glyph per star. Stars 1–2 use §e, 3–4 use §6 and 5–6 use §c. For example, stars = 5
     * gives §e★§e★§6★§6★§c★, and stars = 0 gives an empty string.
     */
    private String getStarsDisplay(int stars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < stars; i++) {
            if (i < 2) sb.append("\u00a7e\u2605");
            else if (i < 4) sb.append("\u00a76\u2605");
            else sb.append("\u00a7c\u2605");
        }
        return sb.toString();
    }

    /**
     * Clears a wanted entry. policeAdmin may be null, which suppresses every message, as does
     * passing the target as admin. onPlayerKill passes the killing officer here.
     */
    public boolean removeWanted(ServerPlayer policeAdmin, ServerPlayer target) {
        WantedPlayer wanted = wantedPlayers.remove(target.m_20148_());

        // Nothing was removed. Like addWanted, only a distinct, non-null admin is told why.
        if (wanted == null) {
            if (policeAdmin != null && !policeAdmin.m_20148_().equals(target.m_20148_())) {
                policeAdmin.m_213846_(Component.m_237113_("\u00a7c\u2716 \u0418\u0433\u0440\u043e\u043a \u043d\u0435 \u0432 \u0440\u043e\u0437\u044b\u0441\u043a\u0435!"));
            }
            return false;
        }

        wantedExpireTimes.remove(target.m_20148_());
        m_77762_();
        syncWantedLevel(target);

        // Same rule as the not-found branch: a null or self admin removes the entry silently, with
        // no broadcast.
        if (policeAdmin != null && !policeAdmin.m_20148_().equals(target.m_20148_())) {
            String message = String.format(
                    "\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                            "\u00a7a\u00a7l\u2551      \u0420\u041e\u0417\u042b\u0421\u041a \u0421\u041d\u042f\u0422!        \u2551\n" +
                            "\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                            " \u00a7f\u0418\u0433\u0440\u043e\u043a: \u00a7e%s\n" +
                            " \u00a7f\u0421\u043d\u044f\u043b: \u00a77%s",
                    target.m_7755_().getString(),
                    policeAdmin.m_7755_().getString()
            );

            for (ServerPlayer player : policeAdmin.m_20194_().m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237113_(message));
            }

            target.m_213846_(Component.m_237113_(" \u00a7a\u2713 \u0421 \u0432\u0430\u0441 \u0441\u043d\u044f\u0442 \u0440\u043e\u0437\u044b\u0441\u043a"));
        }

        return true;
    }

    /**
     * Maps stars to a size that shrinks by 5 per star: 1 → 30, 3 → 20, 6 → 5. Any other value,
     * including 0, gives 15.
     */
    private int getZoneSize(int level) {
        return switch(level) {
            case 1 -> 30;
            case 2 -> 25;
            case 3 -> 20;
            case 4 -> 15;
            case 5 -> 10;
            case 6 -> 5;
            default -> 15;
        };
    }

    /**
     * Milliseconds until the wall clock next reaches a multiple of 30 seconds, always in 1..30000.
     * For example, at 1,000,010,000 ms the remainder is 20,000, so the result is 10,000.
     */
    private long calculateTimeLeft(WantedPlayer wanted) {
        return 30000 - (System.currentTimeMillis() % 30000);
    }

    /**
     * Clears the target's entry and tells officers. It returns false and does nothing if the
     * target is not wanted. The target's entry is read before removal so its bounty can still be
     * quoted afterwards.
     */
    public boolean arrestWanted(ServerPlayer policeOfficer, ServerPlayer target) {
        WantedPlayer wanted = wantedPlayers.get(target.m_20148_());
        if (wanted == null) return false;

        // The entry is removed from the map, but the local wanted still holds its level for the
        // message below.
        wantedPlayers.remove(target.m_20148_());
        wantedExpireTimes.remove(target.m_20148_());

        m_77762_();
        syncWantedLevel(target);

        // Looked up from the officer's level to decide who counts as an officer when the notice is
        // sent.
        PoliceRankManager rm = PoliceRankManager.get(policeOfficer.m_9236_());

        // The bounty quoted comes from the level the target had at the moment of arrest.
        String message = String.format(
                "\u00a7a\u00a7l\u2713 \u041f\u0420\u0415\u0421\u0422\u0423\u041f\u041d\u0418\u041a \u0410\u0420\u0415\u0421\u0422\u041e\u0412\u0410\u041d!\n" +
                        " \u00a7f\u041e\u0444\u0438\u0446\u0435\u0440: \u00a7b%s\n" +
                        " \u00a7f\u041f\u0440\u0435\u0441\u0442\u0443\u043f\u043d\u0438\u043a: \u00a7c%s\n" +
                        " \u00a7f\u041d\u0430\u0433\u0440\u0430\u0434\u0430: \u00a7a%d\u20bd",
                policeOfficer.m_7755_().getString(),
                target.m_7755_().getString(),
                wanted.level.getBountyReward()
        );

        // Only players for whom getOfficer returns non-null receive the notice; everyone else,
        // including a non-officer target, is skipped.
        for (ServerPlayer player : policeOfficer.m_20194_().m_6846_().m_11314_()) {
            if (rm.getOfficer(player.m_20148_()) != null) {
                player.m_213846_(Component.m_237113_(message));
            }
        }

        // The target gets this warning through m_5661_ with true, not through the m_213846_ call
        // used for the other chat messages here.
        target.m_5661_(Component.m_237113_("\u00a7c\u00a7l\u26a0 \u0412\u042b \u0410\u0420\u0415\u0421\u0422\u041e\u0412\u0410\u041d\u042b! \u26a0"), true);

        return true;
    }

    /**
     * Sends the player's current star count to that player alone; 0 means not wanted. Calling it
     * after a removal therefore resets the client.
     */
    public void syncWantedLevel(ServerPlayer player) {
        WantedPlayer wanted = wantedPlayers.get(player.m_20148_());
        int level = wanted != null ? wanted.level.getLevel() : 0;
        PacketHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new WantedSyncPacket(level)
        );
    }

    /**
     * Static, so it must fetch the shared data through get() instead of using an instance.
     */
    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        // Only kills credited to a ServerPlayer count; other sources return here.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        // НЕ добавляем в розыск, если убили сами себя
        if (killer.m_20148_().equals(victim.m_20148_())) {
            return;
        }

        RussianMoneyMod.LOGGER.info("Player {} killed player {}",
                killer.m_7755_().getString(), victim.m_7755_().getString());

        // Police status of both players is read once, before any case changes the wanted map.
        PoliceRankManager rm = PoliceRankManager.get(killer.m_9236_());
        boolean killerIsPolice = rm.getOfficer(killer.m_20148_()) != null;
        boolean victimIsPolice = rm.getOfficer(victim.m_20148_()) != null;

        // Both systems are fetched from the killer's level; get() resolves to the same server
        // level either way.
        WantedSystem ws = get(killer.m_9236_());
        JailSystem js = JailSystem.get(killer.m_9236_());

        // Проверяем, является ли убитый разыскиваемым
        WantedPlayer victimWanted = ws.getWanted(victim.m_20148_());
        // Captured before any change, so case 2 can still read the victim's jail minutes after
        // removeWanted drops the entry.
        boolean victimIsWanted = victimWanted != null;

        // СЛУЧАЙ 1: убили полицейского — убийца получает 3 звезды
        if (victimIsPolice) {
            // The killer is passed as both admin and target, which selects the quiet
            // self-declaration path in addWanted(). An already-wanted killer's level is
            // raised to 3 if lower, not added to.
            ws.addWanted(killer, killer, 3, "\u0423\u0431\u0438\u0439\u0441\u0442\u0432\u043e \u043f\u043e\u043b\u0438\u0446\u0435\u0439\u0441\u043a\u043e\u0433\u043e");

            // This banner goes to everyone. addWanted has already sent the killer its own warning
            // and may have sent rumours, so the killer gets both messages.
            String message = String.format(
                    "\u00a7c\u00a7l\u26a1 \u0423\u0411\u0418\u0422 \u041f\u041e\u041b\u0418\u0426\u0415\u0419\u0421\u041a\u0418\u0419! \u26a1\n" +
                            " \u00a7f\u0423\u0431\u0438\u0439\u0446\u0430: \u00a7e%s\n" +
                            " \u00a7f\u0416\u0435\u0440\u0442\u0432\u0430: \u00a7e%s\n" +
                            " \u00a7c\u2605 \u2605 \u2605 \u00a7f(3 \u0437\u0432\u0435\u0437\u0434\u044b)",
                    killer.m_7755_().getString(),
                    victim.m_7755_().getString()
            );

            // Killing an officer is checked first, so an officer who kills another officer lands
            // here even when the victim was wanted.
            for (ServerPlayer player : killer.m_20194_().m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237113_(message));
            }

            // Уведомляем всех офицеров
            for (ServerPlayer player : killer.m_20194_().m_6846_().m_11314_()) {
                // Officers get a second notice through m_5661_, on top of the banner from the loop
                // above.
                if (rm.getOfficer(player.m_20148_()) != null) {
                    player.m_5661_(Component.m_237113_(
                            "\u00a7c\u00a7l\u26a0 \u0423\u0411\u0418\u0422 \u041e\u0424\u0418\u0426\u0415\u0420! \u0423\u0431\u0438\u0439\u0446\u0430 \u0432 \u0440\u043e\u0437\u044b\u0441\u043a\u0435! \u26a0"
                    ), true);
                }
            }
        }

        // СЛУЧАЙ 2: полицейский убил разыскиваемого — нейтрализация, убийца в розыск не попадает
        else if (victimIsWanted && killerIsPolice) {
            // The officer and the victim are distinct, so this also broadcasts the removal banner
            // to every player before the jail messages.
            ws.removeWanted(killer, victim);

            // Назначаем короткий срок в тюрьме, не меньше 5 минут
            int shortJailTime = victimWanted.getJailMinutes() / 2; // В 2 раза меньше нормального
            // Half the configured time, rounded down, with a floor of 5. For example, 15 minutes
            // gives 7, while 8 gives 4, which is then raised to 5.
            if (shortJailTime < 5) shortJailTime = 5;

            // The officer is passed as the jailer and the victim as the prisoner.
            js.jailPlayer(killer, victim, shortJailTime, "\u041d\u0435\u0439\u0442\u0440\u0430\u043b\u0438\u0437\u0430\u0446\u0438\u044f \u043f\u0440\u0438 \u0437\u0430\u0434\u0435\u0440\u0436\u0430\u043d\u0438\u0438");

            // The %% in the format yields a literal percent sign in the message.
            String message = String.format(
                    "\u00a7a\u00a7l\u2713 \u041f\u0420\u0415\u0421\u0422\u0423\u041f\u041d\u0418\u041a \u041d\u0415\u0419\u0422\u0420\u0410\u041b\u0418\u0417\u041e\u0412\u0410\u041d!\n" +
                            " \u00a7f\u041e\u0444\u0438\u0446\u0435\u0440: \u00a7b%s\n" +
                            " \u00a7f\u041f\u0440\u0435\u0441\u0442\u0443\u043f\u043d\u0438\u043a: \u00a7c%s\n" +
                            " \u00a7f\u0421\u0440\u043e\u043a: \u00a7e%d \u043c\u0438\u043d \u00a77(50%% \u043e\u0442 \u0440\u043e\u0437\u044b\u0441\u043a\u0430)",
                    killer.m_7755_().getString(),
                    victim.m_7755_().getString(),
                    shortJailTime
            );

            // The neutralisation notice is limited to officers, like the arrest notice.
            for (ServerPlayer player : killer.m_20194_().m_6846_().m_11314_()) {
                if (rm.getOfficer(player.m_20148_()) != null) {
                    player.m_213846_(Component.m_237113_(message));
                }
            }

            killer.m_213846_(Component.m_237113_(
                    " \u00a7a\u2713 \u041f\u0440\u0435\u0441\u0442\u0443\u043f\u043d\u0438\u043a \u043d\u0435\u0439\u0442\u0440\u0430\u043b\u0438\u0437\u043e\u0432\u0430\u043d \u0438 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d \u0432 \u0442\u044e\u0440\u044c\u043c\u0443 \u043d\u0430 \u00a7e" + shortJailTime + " \u043c\u0438\u043d"
            ));

            victim.m_5661_(Component.m_237113_(
                    "\u00a7c\u00a7l\u26a0 \u0412\u042b \u041d\u0415\u0419\u0422\u0420\u0410\u041b\u0418\u0417\u041e\u0412\u0410\u041d\u042b \u0418 \u041e\u0422\u041f\u0420\u0410\u0412\u041b\u0415\u041d\u042b \u0412 \u0422\u042e\u0420\u042c\u041c\u0423! \u26a0"
            ), true);
        }

        // СЛУЧАЙ 3: полицейский убил законопослушного (не в розыске)
        else if (killerIsPolice && !victimIsWanted) {
            // Reached only when the killer is police and the victim is neither police nor wanted.
            // As in case 1, a higher existing level is kept.
            ws.addWanted(killer, killer, 2, "\u041f\u0440\u0435\u0432\u044b\u0448\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u043d\u043e\u043c\u043e\u0447\u0438\u0439 (\u0443\u0431\u0438\u0439\u0441\u0442\u0432\u043e \u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0441\u043a\u043e\u0433\u043e)");

            String message = String.format(
                    "\u00a7c\u00a7l\u26a0 \u041f\u0420\u0415\u0412\u042b\u0428\u0415\u041d\u0418\u0415 \u041f\u041e\u041b\u041d\u041e\u041c\u041e\u0427\u0418\u0419! \u26a0\n" +
                            " \u00a7f\u041e\u0444\u0438\u0446\u0435\u0440: \u00a7c%s\n" +
                            " \u00a7f\u0423\u0431\u0438\u0442 \u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0441\u043a\u0438\u0439: \u00a7e%s\n" +
                            " \u00a7c\u2605 \u2605 \u00a7f(2 \u0437\u0432\u0435\u0437\u0434\u044b \u0440\u043e\u0437\u044b\u0441\u043a\u0430)",
                    killer.m_7755_().getString(),
                    victim.m_7755_().getString()
            );

            for (ServerPlayer player : killer.m_20194_().m_6846_().m_11314_()) {
                player.m_213846_(Component.m_237113_(message));
            }

            killer.m_213846_(Component.m_237113_(
                    " \u00a7c\u00a7l\u0412\u041d\u0418\u041c\u0410\u041d\u0418\u0415! \u0412\u044b \u0443\u0431\u0438\u043b\u0438 \u0433\u0440\u0430\u0436\u0434\u0430\u043d\u0441\u043a\u043e\u0433\u043e \u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 2 \u0437\u0432\u0435\u0437\u0434\u044b \u0440\u043e\u0437\u044b\u0441\u043a\u0430!"
            ));
        }

        // СЛУЧАЙ 4: обычное убийство (ни убийца, ни жертва не полицейские)
        else if (!killerIsPolice && !victimIsPolice) {
            // Reached when neither player is police, whether or not the victim is wanted, so every
            // kill combination falls into one of the four cases. The 30% rumour below is rolled
            // independently of the 10% rumour inside addWanted, so one player can get both.
            ws.addWanted(killer, killer, 1, "\u0423\u0431\u0438\u0439\u0441\u0442\u0432\u043e");
            // The killer gets the direct warning. Each other player has a 30% chance of hearing a
            // rumour naming both players.
            for (ServerPlayer player : killer.m_20194_().m_6846_().m_11314_()) {
                if (player.equals(killer)) {
                    player.m_213846_(Component.m_237113_(
                            " \u00a7c\u26a0 \u0412\u044b \u0443\u0431\u0438\u043b\u0438 \u00a7e" + victim.m_7755_().getString() + " \u00a7c\u0438 \u043f\u043e\u043b\u0443\u0447\u0438\u043b\u0438 1 \u0437\u0432\u0435\u0437\u0434\u0443 \u0440\u043e\u0437\u044b\u0441\u043a\u0430!"
                    ));
                } else if (Math.random() < 0.3) {
                    player.m_213846_(Component.m_237113_(
                            " \u00a77[\u0421\u043b\u0443\u0445] \u00a7e" + killer.m_7755_().getString() + " \u00a77\u0443\u0431\u0438\u043b \u00a7e" + victim.m_7755_().getString()
                    ));
                }
            }
        }
    }

    /**
     * Takes one star off every entry, so each wanted player's level decreases every time this
     * method is called. For example, 3 stars become 2, and 1 star means removal.
     */
    public void onPayDay() {
        List<UUID> toRemove = new ArrayList<>();
        boolean lowered = false;

        // Levels are lowered in place during the loop, while removals are only collected. Removing
        // from the HashMap while iterating its entrySet would throw
        // ConcurrentModificationException.
        for (Map.Entry<UUID, WantedPlayer> entry : wantedPlayers.entrySet()) {
            WantedPlayer wanted = entry.getValue();

            // Если уровень 1 (одна звезда) - удаляем из розыска
            if (wanted.level.getLevel() == 1) {
                // A level-1 entry is not lowered, because no 0-star level is ever stored; the
                // entry is removed after the loop.
                toRemove.add(entry.getKey());
            } else {
                // Понижаем уровень
                wanted.level = WantedLevel.getByLevel(wanted.level.getLevel() - 1);
                lowered = true;
            }
        }

        // Удаляем тех, чей уровень стал 0
        for (UUID uuid : toRemove) {
            // The deferred removal happens here, after iteration has finished.
            wantedPlayers.remove(uuid);
            wantedExpireTimes.remove(uuid);
        }

        // Skipped entirely when the map was empty, so no sync packets or messages are sent.
        if (!toRemove.isEmpty() || lowered) {
            m_77762_();
            // Оповещаем игроков
            for (ServerPlayer player : RussianMoneyMod.getServer().m_6846_().m_11314_()) {
                // Every player in the list is synced, including those never wanted, who are sent
                // 0. This also resets the clients of players just removed.
                syncWantedLevel(player);
                if (wantedPlayers.containsKey(player.m_20148_())) {
                    WantedPlayer wanted = wantedPlayers.get(player.m_20148_());
                    player.m_213846_(Component.m_237113_(
                            " \u00a7c\u26a0 PayDay: \u0432\u0430\u0448 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0440\u043e\u0437\u044b\u0441\u043a\u0430 \u043f\u043e\u043d\u0438\u0436\u0435\u043d \u0434\u043e " + wanted.level.getDisplayName()
                    ));
                }
            }
        }
    }

    /**
     * Empty map gives a single grey line. Otherwise it builds a header followed by one box per
     * entry with its name, level and bounty; reason and jail time are left out.
     */
    public String getWantedList() {
        if (wantedPlayers.isEmpty()) {
            return "\u00a77\u0412 \u0440\u043e\u0437\u044b\u0441\u043a\u0435 \u043d\u0438\u043a\u043e\u0433\u043e \u043d\u0435\u0442";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("\u00a7c\u00a7l\u2551        \u0412 \u0420\u041e\u0417\u042b\u0421\u041a\u0415         \u2551\n");
        sb.append("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        // Entries come out in HashMap iteration order, which is not ordered by level or by time.
        for (WantedPlayer wanted : wantedPlayers.values()) {
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("\u00a7f\u2502 \u00a77\u0418\u0433\u0440\u043e\u043a: \u00a7e").append(wanted.playerName).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u0423\u0440\u043e\u0432\u0435\u043d\u044c: ").append(wanted.level.getDisplayName()).append("\n");
            sb.append("\u00a7f\u2502 \u00a77\u041d\u0430\u0433\u0440\u0430\u0434\u0430: \u00a7a").append(wanted.level.getBountyReward()).append("\u20bd\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        }
        return sb.toString();
    }

    /**
     * Returns the live entry, not a copy, or null when the player is not wanted; changes made by
     * callers affect the stored data.
     */
    public WantedPlayer getWanted(UUID playerId) {
        return wantedPlayers.get(playerId);
    }

    public boolean isWanted(UUID playerId) {
        return wantedPlayers.containsKey(playerId);
    }

    /**
     * Rebuilds the map from the "wanted" compound, which must match the layout written by m_7176_.
     * A tag without that key leaves the map empty.
     */
    public void load(CompoundTag nbt) {
        // Both maps are cleared first, so loading into an instance that already holds data
        // replaces its entries rather than merging with them.
        wantedPlayers.clear();
        wantedExpireTimes.clear();

        if (nbt.m_128441_("wanted")) {
            CompoundTag tag = nbt.m_128469_("wanted");
            for (String key : tag.m_128431_()) {
                // Any failure on one entry, such as a key or addedBy value that UUID.fromString
                // rejects, skips just that entry and the rest still load.
                try {
                    CompoundTag wantedTag = tag.m_128469_(key);
                    UUID playerId = UUID.fromString(key);
                    WantedPlayer wanted = new WantedPlayer(
                            playerId,
                            wantedTag.m_128461_("name"),
                            WantedLevel.getByLevel(wantedTag.m_128451_("level")),
                            wantedTag.m_128461_("reason"),
                            UUID.fromString(wantedTag.m_128461_("addedBy"))
                    );
                    // Restores the stored timestamp over the one the constructor just set.
                    wanted.wantedSince = wantedTag.m_128454_("since");
                    wantedPlayers.put(playerId, wanted);
                } catch (Exception e) {
                    // Игнорируем ошибки
                }
            }
        }
    }

    /**
     * Writes each entry as a compound keyed by its UUID string, holding name, level as an int,
     * reason, addedBy as a string and since as a long. These are exactly the keys load() reads
     * back.
     */
    @NotNull
    @Override
    public CompoundTag m_7176_(CompoundTag nbt) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<UUID, WantedPlayer> entry : wantedPlayers.entrySet()) {
            CompoundTag wantedTag = new CompoundTag();
            WantedPlayer w = entry.getValue();
            wantedTag.m_128359_("name", w.playerName);
            wantedTag.m_128405_("level", w.level.getLevel());
            wantedTag.m_128359_("reason", w.reason);
            wantedTag.m_128359_("addedBy", w.addedBy.toString());
            wantedTag.m_128356_("since", w.wantedSince);
            tag.m_128365_(entry.getKey().toString(), wantedTag);
        }
        // The whole map is written under the single "wanted" key of the supplied tag, which is
        // then returned.
        nbt.m_128365_("wanted", tag);
        return nbt;
    }
}
