/*
 * Keeps the server's factions: each has a name, a salary and a set of member UUIDs, alongside a
 * reverse map from player UUID to faction name and a set of pending invites per faction name. The
 * static get method loads the single instance from the storage of one ServerLevel, or creates and
 * registers it there. Create, delete, invite, join, leave, kick and salary methods change these
 * maps, call m_77762_ after each change, and pass formatted lines to the players involved through
 * m_213846_. paySalaries deposits each faction's salary to its online members through
 * EconomyUtils.depositToBank. load and m_7176_ read and write the same three NBT sections:
 * "factions", "invites" and "playerFaction".
 */
package com.cyravik.russianmoneymod.faction;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.economy.EconomyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

/**
 * Holds three maps that must stay in step. A UUID in a faction's members set should also map to
 * that faction's name in playerFaction, and invites are keyed by the same faction names as
 * factions.
 */
public class FactionSystem extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_factions";
    
    /**
     * Keyed by faction name, and the key equals Faction.name; m_7176_ writes each entry under
     * f.name, and load rebuilds the key from it.
     */
    private final Map<String, Faction> factions = new HashMap<>();
    /**
     * Reverse index used for one-faction-per-player checks and for getMyFaction; it is updated
     * together with Faction.members in join, leave, kick and delete.
     */
    private final Map<UUID, String> playerFaction = new HashMap<>();
    /**
     * Invites per faction name; sets are created lazily by invitePlayer, one UUID is removed on a
     * successful join, and the whole entry is dropped when the faction is deleted.
     */
    private final Map<String, Set<UUID>> invites = new HashMap<>();
    
    // === ГЕТТЕРЫ ДЛЯ API ===
    public Map<String, Faction> getFactions() {
        // Returns the live map rather than a copy, so a caller that changes it bypasses the
        // m_77762_ call that the mutating methods make.
        return factions;
    }
    
    public int getFactionCount() {
        return factions.size();
    }
    
    public Faction getFaction(String name) {
        return factions.get(name);
    }
    
    public String getPlayerFaction(UUID playerId) {
        return playerFaction.get(playerId);
    }
    
    /**
     * Null-safe: a faction name that has never had an invite has no set and yields false.
     */
    public boolean hasInvite(UUID playerId, String factionName) {
        Set<UUID> inv = invites.get(factionName);
        return inv != null && inv.contains(playerId);
    }
    
    /**
     * Returns the shared instance whose data is saved under DATA_NAME; callers should use it
     * rather than the constructors so that changes reach the stored instance.
     */
    public static FactionSystem get(Level level) {
        // When f_46443_ is set, a fresh empty instance is returned on every call and registered
        // nowhere, so anything written to it is lost.
        if (level.f_46443_) {
            return new FactionSystem();
        }
        
        // Storage is always taken from the ServerLevel reached by m_7654_().m_129783_(), not from
        // the level passed in, so every caller shares one set of factions.
        ServerLevel overworld = level.m_7654_().m_129783_();
        
        // Возвращает null, если данные ещё не были сохранены
        FactionSystem system = overworld.m_8895_().m_164858_(
            FactionSystem::new,
            DATA_NAME
        );
        
        // With nothing stored yet, an empty instance is created and registered under DATA_NAME
        // through m_164855_; otherwise the loaded instance is returned and its faction count is
        // logged.
        if (system == null) {
            system = new FactionSystem();
            overworld.m_8895_().m_164855_(DATA_NAME, system);
            RussianMoneyMod.LOGGER.info("Создан новый файл фракций");
        } else {
            RussianMoneyMod.LOGGER.info("Загружено фракций: {}", system.getFactionCount());
        }
        
        return system;
    }
    
    public FactionSystem() {
    }
    
    /**
     * Used as the loading factory in get; load clears all maps before filling them, so the tag
     * fully defines the state.
     */
    public FactionSystem(CompoundTag tag) {
        load(tag);
        RussianMoneyMod.LOGGER.info("FactionSystem загружен из NBT");
    }
    
    // === ВНУТРЕННИЙ КЛАСС ДЛЯ ХРАНЕНИЯ ИНФОРМАЦИИ О ФРАКЦИИ ===
    public static class Faction {
        /**
         * Mirrors the map key in factions; changing it without re-keying the map makes the saved
         * key differ from the lookup key.
         */
        public String name;
        public int salary;
        public final Set<UUID> members = new HashSet<>();
        public long createdAt;
        public String createdBy;
        /**
         * Not set by the constructor and not written by m_7176_ or read by load, so it stays null
         * after a reload.
         */
        public UUID leader;
        
        /**
         * createdAt comes from the wall clock in milliseconds, and createdBy uses the creator's
         * m_7755_() text, or "Unknown" when creator is null, which is how load builds instances
         * before it overwrites both fields from the tag.
         */
        public Faction(String name, int salary, ServerPlayer creator) {
            this.name = name;
            this.salary = salary;
            this.createdAt = System.currentTimeMillis();
            this.createdBy = creator != null ? creator.m_7755_().getString() : "Unknown";
        }
        
        /**
         * Builds one multi-line string with section-sign colour codes, showing name, salary,
         * member count and createdBy; getMyFaction returns it unchanged.
         */
        public String getFormattedInfo() {
            StringBuilder sb = new StringBuilder();
            sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
            sb.append("§6§l║     ИНФОРМАЦИЯ О ФРАКЦИИ  ║\n");
            sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7Название: §e").append(name).append("\n");
            sb.append("§f│ §7Зарплата: §a").append(salary).append("₽\n");
            sb.append("§f│ §7Участников: §b").append(members.size()).append("\n");
            sb.append("§f│ §7Создана: §7").append(createdBy).append("\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
            return sb.toString();
        }
    }
    
    // === УПРАВЛЕНИЕ ФРАКЦИЯМИ ===
    
    public boolean createFaction(String name, int salary, ServerPlayer creator) {
        // Names are compared exactly as given, so names that differ only in letter case count as
        // different factions.
        if (factions.containsKey(name)) {
            creator.m_213846_(Component.m_237113_(" §c✖ Фракция с таким названием уже существует!"));
            return false;
        }
        
        // The new faction starts with no members; the creator is not added to it or to
        // playerFaction.
        factions.put(name, new Faction(name, salary, creator));
        m_77762_();
        
        // Красивое сообщение о создании
        creator.m_213846_(Component.m_237113_(""));
        creator.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        creator.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2551     \u0424\u0420\u0410\u041a\u0426\u0418\u042f \u0421\u041e\u0417\u0414\u0410\u041d\u0410!     \u2551"));
        creator.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        creator.m_213846_(Component.m_237113_(" §fНазвание: §e" + name));
        creator.m_213846_(Component.m_237113_(" §fЗарплата: §a" + salary + "₽"));
        creator.m_213846_(Component.m_237113_(""));
        
        RussianMoneyMod.LOGGER.info("Фракция {} создана администратором {}", name, creator.m_7755_().getString());
        return true;
    }
    
    public boolean deleteFaction(String name) {
        // remove both fetches and unregisters the faction, so a missing name returns false without
        // touching the other maps.
        Faction f = factions.remove(name);
        if (f == null) return false;
        
        // Уведомление всех участников
        for (UUID uid : f.members) {
            // Clears each member's reverse entry so getPlayerFaction and getMyFaction stop
            // reporting the deleted name; offline members are cleared too, and only the
            // notification depends on the lookup below.
            playerFaction.remove(uid);
            // A null result from m_11259_ is treated as an offline player, who is skipped for the
            // message only.
            ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(uid);
            if (player != null) {
                player.m_213846_(Component.m_237113_(""));
                player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.m_213846_(Component.m_237113_("§c§l║     ФРАКЦИЯ РАСПУЩЕНА    ║"));
                player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.m_213846_(Component.m_237113_(" §7Фракция §c" + name + " §7была распущена"));
                player.m_213846_(Component.m_237113_(""));
            }
        }
        
        // Pending invites go with the faction, so an earlier invite cannot be used to join a later
        // faction of the same name.
        invites.remove(name);
        m_77762_();
        return true;
    }
    
    /**
     * Only checks that the faction exists; the target's current membership is not checked, and a
     * player invited again stays in the set once because it is a HashSet.
     */
    public boolean invitePlayer(ServerPlayer inviter, String factionName, ServerPlayer target) {
        if (!factions.containsKey(factionName)) {
            inviter.m_213846_(Component.m_237113_(" §c✖ Фракция не найдена!"));
            return false;
        }
        
        // computeIfAbsent creates the set on the first invite for this faction name; later invites
        // reuse it.
        invites.computeIfAbsent(factionName, k -> new HashSet<>()).add(target.m_20148_());
        m_77762_();
        
        // Красивое сообщение пригласившему
        inviter.m_213846_(Component.m_237113_(""));
        inviter.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        inviter.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2551     \u041f\u0420\u0418\u0413\u041b\u0410\u0428\u0415\u041d\u0418\u0415          \u2551"));
        inviter.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        inviter.m_213846_(Component.m_237113_(" §fИгрок: §e" + target.m_7755_().getString()));
        inviter.m_213846_(Component.m_237113_(" §fФракция: §e" + factionName));
        inviter.m_213846_(Component.m_237113_(" §a✓ Приглашение отправлено!"));
        inviter.m_213846_(Component.m_237113_(""));
        
        // Красивое сообщение приглашаемому
        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.m_213846_(Component.m_237113_("§e§l║     ПРИГЛАШЕНИЕ В ФРАКЦИЮ║"));
        target.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.m_213846_(Component.m_237113_(" §fВас пригласили в §e" + factionName));
        // Safe to dereference because containsKey was checked at the top and nothing in between
        // removes the faction.
        target.m_213846_(Component.m_237113_(" §fЗарплата: §a" + factions.get(factionName).salary + "₽"));
        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_(" §a/f join " + factionName + " §7- принять"));
        target.m_213846_(Component.m_237113_(" §7Приглашение действует 5 минут"));
        target.m_213846_(Component.m_237113_(""));
        
        return true;
    }
    
    /**
     * Requires that target is currently in this faction's members set; on success the player is
     * taken out of both members and playerFaction before anyone is notified.
     */
    public boolean kickPlayer(ServerPlayer kicker, String factionName, ServerPlayer target) {
        Faction f = factions.get(factionName);
        if (f == null) {
            kicker.m_213846_(Component.m_237113_(" §c✖ Фракция не найдена!"));
            return false;
        }
        
        // Membership is read from the faction's own set, not from playerFaction, so a player
        // indexed to another faction is rejected here.
        if (!f.members.contains(target.m_20148_())) {
            kicker.m_213846_(Component.m_237113_(" §c✖ Игрок не состоит во фракции!"));
            return false;
        }
        
        f.members.remove(target.m_20148_());
        playerFaction.remove(target.m_20148_());
        m_77762_();
        
        // Красивое сообщение кикнувшему
        kicker.m_213846_(Component.m_237113_(" §a✓ Игрок §e" + target.m_7755_().getString() + " §aисключён"));
        
        // Красивое сообщение кикнутому
        target.m_213846_(Component.m_237113_(""));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.m_213846_(Component.m_237113_("§c§l║     ИСКЛЮЧЕНИЕ ИЗ ФРАКЦИИ ║"));
        target.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.m_213846_(Component.m_237113_(" §fВас исключили из §c" + factionName));
        target.m_213846_(Component.m_237113_(""));
        
        return true;
    }
    
    /**
     * Accepts any int with no range check; zero or a negative value leaves the faction in place,
     * but paySalaries then skips it.
     */
    public boolean setSalary(String factionName, int salary) {
        Faction f = factions.get(factionName);
        if (f == null) return false;
        
        // The previous value is kept only for the "before/after" lines sent to online members.
        int oldSalary = f.salary;
        f.salary = salary;
        m_77762_();
        
        // Уведомление всех участников
        for (UUID uid : f.members) {
            ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(uid);
            if (player != null) {
                player.m_213846_(Component.m_237113_(""));
                player.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.m_213846_(Component.m_237113_("§e§l║     ИЗМЕНЕНИЕ ЗАРПЛАТЫ    ║"));
                player.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.m_213846_(Component.m_237113_(" §fФракция: §e" + factionName));
                player.m_213846_(Component.m_237113_(" §fБыло: §7" + oldSalary + "₽"));
                player.m_213846_(Component.m_237113_(" §fСтало: §a" + salary + "₽"));
                player.m_213846_(Component.m_237113_(""));
            }
        }
        
        return true;
    }
    
    /**
     * Requires a pending invite before the faction lookup, so an unknown faction with no invite
     * set reports the missing invite rather than the missing faction.
     */
    public boolean joinFaction(ServerPlayer player, String factionName) {
        Set<UUID> inv = invites.get(factionName);
        // A null set means no invite was ever sent for this name, or the faction was deleted and
        // its invites dropped.
        if (inv == null || !inv.contains(player.m_20148_())) {
            player.m_213846_(Component.m_237113_(" §c✖ У вас нет приглашения в эту фракцию!"));
            return false;
        }
        
        Faction f = factions.get(factionName);
        // Reached only if invites still hold an entry for a name that factions no longer has.
        if (f == null) {
            player.m_213846_(Component.m_237113_(" §c✖ Фракция больше не существует!"));
            return false;
        }
        
        // Выход из прежней фракции, если игрок в ней состоит
        if (playerFaction.containsKey(player.m_20148_())) {
            // Removes the player from the old faction first, which also sends the leave messages;
            // this runs even when the old faction is the one being joined, so the player is
            // removed and then added back.
            leaveFaction(player);
        }
        // The add and the reverse-map put keep the members/playerFaction pairing; then the invite
        // is used up so the same invite cannot be reused after leaving.
        f.members.add(player.m_20148_());
        playerFaction.put(player.m_20148_(), factionName);
        inv.remove(player.m_20148_());
        m_77762_();
        
        // Красивое сообщение вступившему
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§a§l║     ВЫ ВСТУПИЛИ В ФРАКЦИЮ║"));
        player.m_213846_(Component.m_237113_("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(Component.m_237113_(" §fНазвание: §e" + factionName));
        player.m_213846_(Component.m_237113_(" §fЗарплата: §a" + f.salary + "₽"));
        player.m_213846_(Component.m_237113_(""));
        
        // Уведомление других участников
        for (UUID uid : f.members) {
            // The joining player, already added above, is skipped so they do not also get the
            // "joined" line meant for others.
            if (!uid.equals(player.m_20148_())) {
                ServerPlayer member = RussianMoneyMod.getServer().m_6846_().m_11259_(uid);
                if (member != null) {
                    member.m_213846_(Component.m_237113_(" §a✓ Игрок §e" + player.m_7755_().getString() + " §aприсоединился к фракции!"));
                }
            }
        }
        
        return true;
    }
    
    public boolean leaveFaction(ServerPlayer player) {
        // remove returns the stored faction name, so one call both reads the mapping and clears
        // it; null means the player was not indexed to any faction.
        String fname = playerFaction.remove(player.m_20148_());
        if (fname == null) {
            player.m_213846_(Component.m_237113_(" §c✖ Вы не состоите во фракции!"));
            return false;
        }
        
        Faction f = factions.get(fname);
        // If the name no longer maps to a faction, only the reverse entry is dropped and the
        // player still gets the "left" message; otherwise the remaining members, read after the
        // removal, are notified.
        if (f != null) {
            f.members.remove(player.m_20148_());
            m_77762_();
            
            // Уведомление других участников
            for (UUID uid : f.members) {
                ServerPlayer member = RussianMoneyMod.getServer().m_6846_().m_11259_(uid);
                if (member != null) {
                    member.m_213846_(Component.m_237113_(" §c✖ Игрок §e" + player.m_7755_().getString() + " §cпокинул фракцию"));
                }
            }
        }
        
        // Красивое сообщение покинувшему
        player.m_213846_(Component.m_237113_(""));
        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.m_213846_(Component.m_237113_("§c§l║     ВЫ ПОКИНУЛИ ФРАКЦИЮ   ║"));
        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.m_213846_(Component.m_237113_(" §fВы покинули §c" + fname));
        player.m_213846_(Component.m_237113_(""));
        
        return true;
    }
    
    /**
     * Returns how many deposits were made, one per online member of each faction with a positive
     * salary. Example: factions paying 100 and 50 with three and one online members give count 4
     * and totalPaid 3*100+50 = 350.
     */
    public int paySalaries() {
        int count = 0;
        int totalPaid = 0;
        
        for (Faction f : factions.values()) {
            // Zero or negative salaries are skipped before any lookup, so those members get
            // neither a deposit nor a message.
            if (f.salary <= 0) continue;
            
            for (UUID uid : f.members) {
                ServerPlayer player = RussianMoneyMod.getServer().m_6846_().m_11259_(uid);
                // Offline members, for whom m_11259_ yields null, are not paid, and nothing
                // records the missed payment, so they do not receive it later.
                if (player != null) {
                    EconomyUtils.depositToBank(player, f.salary);
                    count++;
                    // A running int sum that is used only in the log line.
                    totalPaid += f.salary;
                    
                    // Красивое уведомление о зарплате
                    player.m_213846_(Component.m_237113_(""));
                    player.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.m_213846_(Component.m_237113_("§e§l║     НАЧИСЛЕНИЕ ЗАРПЛАТЫ   ║"));
                    player.m_213846_(Component.m_237113_("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.m_213846_(Component.m_237113_(" §fФракция: §e" + f.name));
                    player.m_213846_(Component.m_237113_(" §fСумма: §a+" + f.salary + "₽"));
                    player.m_213846_(Component.m_237113_(""));
                }
            }
        }
        
        // Logs and calls m_77762_ only when at least one deposit happened; an empty pass changes
        // nothing.
        if (count > 0) {
            RussianMoneyMod.LOGGER.info("Выплачено зарплат: {} игрокам на сумму {}₽", count, totalPaid);
            m_77762_();
        }
        
        return count;
    }
    
    // === ИНФОРМАЦИОННЫЕ МЕТОДЫ ===
    
    public String getFactionsList() {
        // The empty case returns one plain line instead of the framed box.
        if (factions.isEmpty()) {
            return "§7На сервере пока нет фракций";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     СПИСОК ФРАКЦИЙ       ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        
        int i = 1;
        // Numbering follows HashMap iteration order, which is unspecified, so a faction's number
        // can change as factions are added or removed.
        for (Faction f : factions.values()) {
            sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
            sb.append("§f│ §7").append(i++).append(". §e").append(f.name).append("\n");
            sb.append("§f│   §7Зарплата: §a").append(f.salary).append("₽\n");
            sb.append("§f│   §7Участников: §b").append(f.members.size()).append("\n");
            sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        }
        
        return sb.toString();
    }
    
    /**
     * Lists members by their m_7755_() text when m_11259_ finds them; members it does not find, or
     * all members when getServer() returns null, appear as a numbered offline placeholder.
     */
    public String getFactionInfo(String name) {
        Faction f = factions.get(name);
        if (f == null) return "§cФракция не найдена";
        
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     ИНФОРМАЦИЯ О ФРАКЦИИ  ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        sb.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
        sb.append("§f│ §7Название: §e").append(f.name).append("\n");
        sb.append("§f│ §7Зарплата: §a").append(f.salary).append("₽\n");
        sb.append("§f│ §7Создатель: §7").append(f.createdBy).append("\n");
        sb.append("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
        sb.append("§f│ §7Участников: §b").append(f.members.size()).append("\n");
        
        // The roster section and its divider are added only when the faction has members; the
        // closing line is added in both cases.
        if (!f.members.isEmpty()) {
            sb.append("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
            sb.append("§f│ §7Состав:\n");
            int i = 1;
            for (UUID uid : f.members) {
                var server = RussianMoneyMod.getServer();
                // Guards against getServer() returning null, unlike the other loops in this class,
                // which call m_6846_() on it directly.
                ServerPlayer player = server != null ? server.m_6846_().m_11259_(uid) : null;
                if (player != null) {
                    sb.append("§f│   ").append(i++).append(". §e").append(player.m_7755_().getString()).append("\n");
                } else {
                    sb.append("§f│   ").append(i++).append(". §7Офлайн игрок\n");
                }
            }
        }
        
        sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        return sb.toString();
    }
    
    /**
     * Resolves through playerFaction and then factions; a name with no matching faction gives the
     * error string instead of null.
     */
    public String getMyFaction(ServerPlayer player) {
        String fname = playerFaction.get(player.m_20148_());
        if (fname == null) return "§7Вы не состоите во фракции";
        
        Faction f = factions.get(fname);
        // Covers a stale reverse entry, for example one read by load that names a faction absent
        // from the "factions" section.
        if (f == null) return "§cОшибка: фракция не найдена";
        
        return f.getFormattedInfo();
    }
    
    // === ЗАГРУЗКА И СОХРАНЕНИЕ ===
    
    public void load(CompoundTag tag) {
        // Clearing first makes load a full replacement, so calling it on an instance that already
        // holds data does not merge old and new entries.
        factions.clear();
        playerFaction.clear();
        invites.clear();
        
        // Загрузка фракций
        if (tag.m_128441_("factions")) {
            CompoundTag fTag = tag.m_128469_("factions");
            for (String key : fTag.m_128431_()) {
                CompoundTag ft = fTag.m_128469_(key);
                // The compound key becomes both the map key and Faction.name; passing a null
                // creator sets createdBy to "Unknown" and createdAt to the current time until the
                // next two lines overwrite them.
                Faction f = new Faction(key, ft.m_128451_("salary"), null);
                // Each optional field is read only when present, so a tag without createdAt or
                // createdBy keeps the defaults set by the constructor.
                if (ft.m_128441_("createdAt")) f.createdAt = ft.m_128454_("createdAt");
                if (ft.m_128441_("createdBy")) f.createdBy = ft.m_128461_("createdBy");
                
                // Загрузка участников
                if (ft.m_128441_("members")) {
                    ListTag membersList = ft.m_128437_("members", 8); // 8 = String
                    for (Tag t : membersList) {
                        try {
                            // Each member entry is parsed on its own; a string that is not a UUID
                            // is logged and skipped, and the rest of the list still loads.
                            UUID uid = UUID.fromString(t.m_7916_());
                            f.members.add(uid);
                        } catch (Exception e) {
                            RussianMoneyMod.LOGGER.error("Ошибка загрузки UUID участника: {}", t.m_7916_());
                        }
                    }
                }
                factions.put(key, f);
            }
        }
        
        // Загрузка игроков и фракций
        if (tag.m_128441_("playerFaction")) {
            CompoundTag pTag = tag.m_128469_("playerFaction");
            for (String key : pTag.m_128431_()) {
                try {
                    // The UUID comes from the compound key and the faction name from its string
                    // value; a key that fails to parse is logged and skipped.
                    UUID uid = UUID.fromString(key);
                    String fname = pTag.m_128461_(key);
                    playerFaction.put(uid, fname);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки playerFaction: {}", key);
                }
            }
        }
        
        // Загрузка приглашений
        if (tag.m_128441_("invites")) {
            CompoundTag iTag = tag.m_128469_("invites");
            for (String key : iTag.m_128431_()) {
                // Each key is a faction name, and its list is parsed like the member lists, so one
                // bad entry drops only itself.
                ListTag list = iTag.m_128437_(key, 8); // 8 = String
                Set<UUID> set = new HashSet<>();
                for (Tag t : list) {
                    try {
                        set.add(UUID.fromString(t.m_7916_()));
                    } catch (Exception e) {
                        RussianMoneyMod.LOGGER.error("Ошибка загрузки invite: {}", t.m_7916_());
                    }
                }
                // The set is stored even when every entry failed to parse, leaving an empty invite
                // set for that name.
                invites.put(key, set);
            }
        }
        
        // Восстановление playerFaction если он пустой
        if (playerFaction.isEmpty()) {
            // Rebuilds the reverse index from member sets when the tag gave no usable
            // playerFaction entries. If one UUID is in several factions, the faction visited last
            // in HashMap order wins.
            for (Faction f : factions.values()) {
                for (UUID uid : f.members) {
                    playerFaction.put(uid, f.name);
                }
            }
        }
        
        RussianMoneyMod.LOGGER.info("Загружено фракций: {}", factions.size());
    }
    
    @Override
    public @NotNull CompoundTag m_7176_(CompoundTag tag) {
        // Фракции
        CompoundTag fTag = new CompoundTag();
        // Each faction becomes a compound keyed by its name, holding salary, createdAt, createdBy
        // and a list of member UUID strings, which is the layout load reads back.
        for (Faction f : factions.values()) {
            CompoundTag ft = new CompoundTag();
            ft.m_128405_("salary", f.salary);
            ft.m_128356_("createdAt", f.createdAt);
            // A null createdBy is written as an empty string, because load reads the field back as
            // text.
            ft.m_128359_("createdBy", f.createdBy != null ? f.createdBy : "");
            
            // Участники
            ListTag membersList = new ListTag();
            for (UUID uid : f.members) {
                membersList.add(StringTag.m_129297_(uid.toString()));
            }
            ft.m_128365_("members", membersList);
            fTag.m_128365_(f.name, ft);
        }
        tag.m_128365_("factions", fTag);
        
        // Приглашения
        CompoundTag iTag = new CompoundTag();
        // Each invite set is written as a string list under its faction name, including empty
        // sets.
        for (Map.Entry<String, Set<UUID>> entry : invites.entrySet()) {
            ListTag invitesList = new ListTag();
            for (UUID uid : entry.getValue()) {
                invitesList.add(StringTag.m_129297_(uid.toString()));
            }
            iTag.m_128365_(entry.getKey(), invitesList);
        }
        tag.m_128365_("invites", iTag);
        
        // Игроки и фракции
        CompoundTag pTag = new CompoundTag();
        // The reverse index is saved as well, so load can use it directly and rebuilds it from
        // member sets only when it comes back empty.
        for (Map.Entry<UUID, String> entry : playerFaction.entrySet()) {
            pTag.m_128359_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("playerFaction", pTag);
        
        RussianMoneyMod.LOGGER.info("Сохранено фракций: {}", factions.size());
        // Returns the same tag it was given, now holding the three sections.
        return tag;
    }
}
