/*
 * Keeps a server-wide registry of named factions, each with a salary and a member set, and
 * persists it with the world save as Minecraft saved data. Each membership is held twice: as each
 * faction's member set and as a reverse map from player to faction name. Every mutating method
 * updates both before calling setDirty so the next save writes the change. Joining requires a
 * pending invite from a separate per-faction invite map. paySalaries deposits each faction's
 * salary to its online members, and load and save translate all three maps to and from NBT
 * compounds.
 */
package com.cyravik.russianmoneymod.faction.data;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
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

public class FactionSystem extends SavedData {
    /**
     * Key under which the world's data storage files this object; get and the saved file depend on
     * it staying the same.
     */
    private static final String DATA_NAME = "russianmoneymod_factions";
    /**
     * Factions keyed by exact, case-sensitive name; the key always equals the faction's own name
     * field because createFaction and load both key by that name.
     */
    private final Map<String, Faction> factions = new HashMap<>();
    /**
     * Reverse index from player to faction name, kept in step with the member sets so lookups by
     * player need no scan; a player maps to at most one faction.
     */
    private final Map<UUID, String> playerFaction = new HashMap<>();
    /**
     * Pending invites keyed by faction name; a Set, so inviting the same player twice leaves one
     * entry, and an entry is removed once that player joins.
     */
    private final Map<String, Set<UUID>> invites = new HashMap<>();

    /**
     * Returns the live map rather than a copy, so callers that change it bypass setDirty and the
     * reverse index.
     */
    public Map<String, Faction> getFactions() {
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
     * Works for unknown faction names too: a missing invite set yields false rather than an
     * exception.
     */
    public boolean hasInvite(UUID playerId, String factionName) {
        Set<UUID> inv = invites.get(factionName);
        return inv != null && inv.contains(playerId);
    }

    /**
     * Returns the one shared instance from the overworld's data storage, so every dimension sees
     * the same factions; it is created empty or loaded from disk on first request.
     */
    public static FactionSystem get(Level level) {
        // On the client there is no server storage, so a fresh empty object is returned and any
        // change to it is never saved.
        if (level.isClientSide) {
            return new FactionSystem();
        }
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage()
                .computeIfAbsent(new Factory<>(
                        FactionSystem::new,
                        (tag, provider) -> {
                            FactionSystem fs = new FactionSystem();
                            fs.load(tag);
                            return fs;
                        }
                ), DATA_NAME);
    }

    public FactionSystem() {
    }

    /**
     * Builds an instance directly from an NBT compound; unlike the factory path it also writes a
     * log line after loading.
     */
    public FactionSystem(CompoundTag tag) {
        load(tag);
        RussianMoneyMod.LOGGER.info("FactionSystem загружен из NBT");
    }

    /**
     * A single faction's record. Only name, salary, creator and members are written by save, so
     * createdAt comes back only if stored and leader is never persisted.
     */
    public static class Faction {
        public String name;
        public int salary;
        /**
         * Final set of member UUIDs; being a Set, adding an existing member has no effect.
         */
        public final Set<UUID> members = new HashSet<>();
        public long createdAt;
        public String createdBy;
        public UUID leader;

        /**
         * The creator may be null, as load passes; the creator name then becomes the placeholder,
         * and createdAt is set to now until load overwrites it.
         */
        public Faction(String name, int salary, ServerPlayer creator) {
            this.name = name;
            this.salary = salary;
            this.createdAt = System.currentTimeMillis();
            this.createdBy = creator != null ? creator.getName().getString() : "Unknown";
        }

        /**
         * Builds a multi-line chat block with the § colour codes Minecraft uses, showing name,
         * salary, member count and creator; members are counted whether online or not.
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

    /**
     * Creator must be non-null here, since it receives the messages; a duplicate name is refused
     * with an error message and nothing is changed.
     */
    public boolean createFaction(String name, int salary, ServerPlayer creator) {
        if (factions.containsKey(name)) {
            creator.sendSystemMessage(Component.literal(" §c✖ Фракция с таким названием уже существует!"));
            return false;
        }
        // The new faction starts with no members, the creator included; joining still needs an
        // invite.
        factions.put(name, new Faction(name, salary, creator));
        setDirty();

        creator.sendSystemMessage(Component.literal(""));
        creator.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        creator.sendSystemMessage(Component.literal("§a§l║     ФРАКЦИЯ СОЗДАНА!     ║"));
        creator.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        creator.sendSystemMessage(Component.literal(" §fНазвание: §e" + name));
        creator.sendSystemMessage(Component.literal(" §fЗарплата: §a" + salary + "₽"));
        creator.sendSystemMessage(Component.literal(""));

        RussianMoneyMod.LOGGER.info("Фракция {} создана администратором {}", name, creator.getName().getString());
        return true;
    }

    /**
     * Removes the faction and clears each member's entry in the reverse index, so no player is
     * left pointing at a deleted name; offline members get no message but are still detached.
     */
    public boolean deleteFaction(String name) {
        Faction f = factions.remove(name);
        if (f == null) {
            return false;
        }
        for (UUID uid : f.members) {
            playerFaction.remove(uid);
            // getPlayer returns null for players not online, which is why only online members are
            // notified.
            ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(uid);
            if (player != null) {
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.sendSystemMessage(Component.literal("§c§l║     ФРАКЦИЯ РАСПУЩЕНА    ║"));
                player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.sendSystemMessage(Component.literal(" §7Фракция §c" + name + " §7была распущена"));
                player.sendSystemMessage(Component.literal(""));
            }
        }
        // Drops pending invites as well, so a later faction created with the same name does not
        // inherit them.
        invites.remove(name);
        setDirty();
        return true;
    }

    /**
     * Records the invite and messages both players; it does not check whether the target already
     * belongs to this or another faction.
     */
    public boolean invitePlayer(ServerPlayer inviter, String factionName, ServerPlayer target) {
        if (!factions.containsKey(factionName)) {
            inviter.sendSystemMessage(Component.literal(" §c✖ Фракция не найдена!"));
            return false;
        }

        // Creates the faction's invite set on first use; the Set ignores a repeated invite of the
        // same player.
        invites.computeIfAbsent(factionName, k -> new HashSet<>()).add(target.getUUID());
        setDirty();

        inviter.sendSystemMessage(Component.literal(""));
        inviter.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        inviter.sendSystemMessage(Component.literal("§a§l║     ПРИГЛАШЕНИЕ          ║"));
        inviter.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        inviter.sendSystemMessage(Component.literal(" §fИгрок: §e" + target.getName().getString()));
        inviter.sendSystemMessage(Component.literal(" §fФракция: §e" + factionName));
        inviter.sendSystemMessage(Component.literal(" §a✓ Приглашение отправлено!"));
        inviter.sendSystemMessage(Component.literal(""));

        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendSystemMessage(Component.literal("§e§l║     ПРИГЛАШЕНИЕ ВО ФРАКЦИЮ║"));
        target.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendSystemMessage(Component.literal(" §fВас пригласили в §e" + factionName));
        // Safe to dereference because the faction's existence was checked at the start of the
        // method.
        target.sendSystemMessage(Component.literal(" §fЗарплата: §a" + factions.get(factionName).salary + "₽"));
        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal(" §a/f join " + factionName + " §7- принять"));
        target.sendSystemMessage(Component.literal(" §7Приглашение действует 5 минут"));
        target.sendSystemMessage(Component.literal(""));

        return true;
    }

    /**
     * Fails with a message to the kicker when the faction is unknown or the target is not in its
     * member set; the membership test uses the member set, not the reverse index.
     */
    public boolean kickPlayer(ServerPlayer kicker, String factionName, ServerPlayer target) {
        Faction f = factions.get(factionName);
        if (f == null) {
            kicker.sendSystemMessage(Component.literal(" §c✖ Фракция не найдена!"));
            return false;
        }
        if (!f.members.contains(target.getUUID())) {
            kicker.sendSystemMessage(Component.literal(" §c✖ Игрок не состоит во фракции!"));
            return false;
        }

        // Both views of membership are cleared together so the reverse index never names a faction
        // the player is no longer in.
        f.members.remove(target.getUUID());
        playerFaction.remove(target.getUUID());
        setDirty();

        kicker.sendSystemMessage(Component.literal(" §a✓ Игрок §e" + target.getName().getString() + " §aисключён"));

        target.sendSystemMessage(Component.literal(""));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        target.sendSystemMessage(Component.literal("§c§l║     ИСКЛЮЧЕНИЕ ИЗ ФРАКЦИИ ║"));
        target.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        target.sendSystemMessage(Component.literal(" §fВас исключили из §c" + factionName));
        target.sendSystemMessage(Component.literal(""));
        return true;
    }

    /**
     * Accepts any int, zero and negative included; paySalaries skips factions whose salary is not
     * above zero. Only online members are told of the change.
     */
    public boolean setSalary(String factionName, int salary) {
        Faction f = factions.get(factionName);
        if (f == null) {
            return false;
        }
        // The old value is kept only for the notice, so members see the value before and after.
        int oldSalary = f.salary;
        f.salary = salary;
        setDirty();

        for (UUID uid : f.members) {
            ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(uid);
            if (player != null) {
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                player.sendSystemMessage(Component.literal("§e§l║     ИЗМЕНЕНИЕ ЗАРПЛАТЫ    ║"));
                player.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                player.sendSystemMessage(Component.literal(" §fФракция: §e" + factionName));
                player.sendSystemMessage(Component.literal(" §fБыло: §7" + oldSalary + "₽"));
                player.sendSystemMessage(Component.literal(" §fСтало: §a" + salary + "₽"));
                player.sendSystemMessage(Component.literal(""));

            }
        }
        return true;
    }

    /**
     * Joining needs a pending invite for this exact faction name; otherwise the player gets an
     * error and nothing changes.
     */
    public boolean joinFaction(ServerPlayer player, String factionName) {
        Set<UUID> inv = invites.get(factionName);
        if (inv != null && inv.contains(player.getUUID())) {
            Faction f = factions.get(factionName);
            // An invite can outlive the faction only if the maps disagree, since deleteFaction
            // removes the invites too; this guard reports that case instead of failing later.
            if (f == null) {
                player.sendSystemMessage(Component.literal(" §c✖ Фракция больше не существует!"));
                return false;
            }

            // Leave the current faction first, if there is one
            if (playerFaction.containsKey(player.getUUID())) {
                // leaveFaction also messages the player and their old faction's members. If the
                // player is rejoining the same faction, they are removed and then added straight
                // back.
                leaveFaction(player);
            }
            f.members.add(player.getUUID());
            playerFaction.put(player.getUUID(), factionName);
            // The invite is used up, so a later rejoin needs a fresh invite.
            inv.remove(player.getUUID());
            setDirty();

            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
            player.sendSystemMessage(Component.literal("§a§l║     ВЫ ВСТУПИЛИ ВО ФРАКЦИЮ║"));
            player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
            player.sendSystemMessage(Component.literal(" §fНазвание: §e" + factionName));
            player.sendSystemMessage(Component.literal(" §fЗарплата: §a" + f.salary + "₽"));
            player.sendSystemMessage(Component.literal(""));

            // Every other online member is told; the new member is skipped because the loop runs
            // after they were added to the set.
            for (UUID uid : f.members) {
                if (!uid.equals(player.getUUID())) {
                    ServerPlayer member = RussianMoneyMod.getServer().getPlayerList().getPlayer(uid);
                    if (member != null) {
                        member.sendSystemMessage(Component.literal(" §a✓ Игрок §e" + player.getName().getString() + " §aприсоединился к фракции!"));
                    }
                }
            }
            return true;
        } else {
            player.sendSystemMessage(Component.literal(" §c✖ У вас нет приглашения в эту фракцию!"));
            return false;
        }
    }

    /**
     * Removing from the reverse index first both reads and clears the faction name in one step; a
     * null result means the player belongs to no faction.
     */
    public boolean leaveFaction(ServerPlayer player) {
        String fname = playerFaction.remove(player.getUUID());
        if (fname == null) {
            player.sendSystemMessage(Component.literal(" §c✖ Вы не состоите во фракции!"));
            return false;
        }
        Faction f = factions.get(fname);
        // If the name points to a faction that no longer exists, the player is still detached and
        // shown the leave message; only the member update and notices are skipped.
        if (f != null) {
            f.members.remove(player.getUUID());
            setDirty();
            // The leaver was already removed from the set, so only the remaining online members
            // get the notice.
            for (UUID uid : f.members) {
                ServerPlayer member = RussianMoneyMod.getServer().getPlayerList().getPlayer(uid);
                if (member != null) {
                    member.sendSystemMessage(Component.literal(" §c✖ Игрок §e" + player.getName().getString() + " §cпокинул фракцию"));
                }
            }
        }

        player.sendSystemMessage(Component.literal(""));
        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§c§l║     ВЫ ПОКИНУЛИ ФРАКЦИЮ   ║"));
        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        player.sendSystemMessage(Component.literal(" §fВы покинули §c" + fname));
        player.sendSystemMessage(Component.literal(""));
        return true;
    }

    /**
     * Pays each online member of each faction with a positive salary into their bank through
     * EconomyUtils and returns how many payments were made. For example, a faction with salary 100
     * and three online members plus a faction with salary 0 gives count 3 and totalPaid 300.
     */
    public int paySalaries() {
        int count = 0;
        int totalPaid = 0;
        for (Faction f : factions.values()) {
            if (f.salary <= 0) {
                continue;
            }
            for (UUID uid : f.members) {
                // Offline members are skipped entirely and receive nothing for this round.
                ServerPlayer player = RussianMoneyMod.getServer().getPlayerList().getPlayer(uid);
                if (player != null) {
                    EconomyUtils.depositToBank(player, f.salary);
                    count++;
                    totalPaid += f.salary;

                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.sendSystemMessage(Component.literal("§e§l║     НАЧИСЛЕНИЕ ЗАРПЛАТЫ   ║"));
                    player.sendSystemMessage(Component.literal("\u00a7e\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.sendSystemMessage(Component.literal(" §fФракция: §e" + f.name));
                    player.sendSystemMessage(Component.literal(" §fСумма: §a+" + f.salary + "₽"));
                    player.sendSystemMessage(Component.literal(""));
                }
            }
        }
        // The summary is logged and the data marked dirty only when at least one payment was made.
        if (count > 0) {
            RussianMoneyMod.LOGGER.info("Выплачено зарплат: {} игрокам на сумму {}₽", count, totalPaid);
            setDirty();
        }
        return count;
    }

    /**
     * Numbers factions in HashMap iteration order, so the order and numbering are not alphabetical
     * and may differ between calls after changes.
     */
    public String getFactionsList() {
        if (factions.isEmpty()) {
            return "§7На сервере пока нет фракций";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
        sb.append("§6§l║     СПИСОК ФРАКЦИЙ       ║\n");
        sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
        int i = 1;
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
     * Unlike getFormattedInfo, this version also lists each member by name: online ones by their
     * current name, offline ones by a placeholder, since names are not stored.
     */
    public String getFactionInfo(String name) {
        Faction f = factions.get(name);
        if (f == null) {
            return "§cФракция не найдена";
        }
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
        if (!f.members.isEmpty()) {
            sb.append("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
            sb.append("§f│ §7Состав:\n");
            int i = 1;
            for (UUID uid : f.members) {
                // Checks that a server exists before looking up players, so this can run without
                // one and then shows every member as offline.
                ServerPlayer player = RussianMoneyMod.getServer() != null
                        ? RussianMoneyMod.getServer().getPlayerList().getPlayer(uid)
                        : null;
                if (player != null) {
                    // The counter advances in both branches, so numbering stays continuous across
                    // online and offline members.
                    sb.append("§f│   ").append(i++).append(". §e").append(player.getName().getString()).append("\n");
                } else {
                    sb.append("§f│   ").append(i++).append(". §7Офлайн игрок\n");
                }
            }
        }
        sb.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
        return sb.toString();
    }

    /**
     * Returns a message string in every case: no faction, a stale name that no longer matches a
     * faction, or the faction's formatted info.
     */
    public String getMyFaction(ServerPlayer player) {
        String fname = playerFaction.get(player.getUUID());
        if (fname == null) {
            return "§7Вы не состоите во фракции";
        }
        Faction f = factions.get(fname);
        if (f == null) {
            return "§cОшибка: фракция не найдена";
        }
        return f.getFormattedInfo();
    }

    /**
     * Replaces the whole state: all three maps are cleared first, so calling load twice does not
     * merge or duplicate entries.
     */
    public void load(CompoundTag tag) {
        factions.clear();
        playerFaction.clear();
        invites.clear();

        if (tag.contains("factions")) {
            // Each key of this compound is a faction name and becomes both the map key and the
            // faction's name field.
            CompoundTag fTag = tag.getCompound("factions");
            for (String key : fTag.getAllKeys()) {
                CompoundTag ft = fTag.getCompound(key);
                // getInt gives 0 when salary is absent. The creator is passed as null, so
                // createdBy starts as the placeholder and createdAt as the current time until the
                // stored values below replace them.
                Faction f = new Faction(key, ft.getInt("salary"), null);
                if (ft.contains("createdAt")) {
                    f.createdAt = ft.getLong("createdAt");
                }
                if (ft.contains("createdBy")) {
                    f.createdBy = ft.getString("createdBy");
                }
                if (ft.contains("members")) {
                    // 8 is the NBT type id for string tags, so only string entries are read as
                    // member UUIDs.
                    ListTag membersList = ft.getList("members", 8);
                    for (Tag t : membersList) {
                        try {
                            // A member string that is not a valid UUID is logged and skipped, and
                            // the rest of the faction still loads.
                            UUID uid = UUID.fromString(t.getAsString());
                            f.members.add(uid);
                        } catch (Exception e) {
                            RussianMoneyMod.LOGGER.error("Ошибка загрузки UUID участника: {}", t.getAsString());
                        }
                    }
                }
                factions.put(key, f);
            }
        }

        if (tag.contains("playerFaction")) {
            CompoundTag pTag = tag.getCompound("playerFaction");
            for (String key : pTag.getAllKeys()) {
                try {
                    // Keys are player UUID strings and values are faction names; a bad key is
                    // logged and skipped. Names are not checked against the loaded factions.
                    UUID uid = UUID.fromString(key);
                    String fname = pTag.getString(key);
                    playerFaction.put(uid, fname);
                } catch (Exception e) {
                    RussianMoneyMod.LOGGER.error("Ошибка загрузки playerFaction: {}", key);
                }
            }
        }

        if (tag.contains("invites")) {
            CompoundTag iTag = tag.getCompound("invites");
            for (String key : iTag.getAllKeys()) {
                // Each invite list is read with the string tag type, and malformed UUIDs are
                // dropped one by one rather than discarding the whole faction's invites.
                ListTag list = iTag.getList(key, 8);
                Set<UUID> set = new HashSet<>();
                for (Tag t : list) {
                    try {
                        set.add(UUID.fromString(t.getAsString()));
                    } catch (Exception e) {
                        RussianMoneyMod.LOGGER.error("Ошибка загрузки invite: {}", t.getAsString());
                    }
                }
                invites.put(key, set);
            }
        }

        // When no reverse index was stored, it is rebuilt from the member sets. If one UUID
        // appears in two factions, whichever faction is iterated last wins.
        if (playerFaction.isEmpty()) {
            for (Faction f : factions.values()) {
                for (UUID uid : f.members) {
                    playerFaction.put(uid, f.name);
                }
            }
        }

        RussianMoneyMod.LOGGER.info("Загружено фракций: {}", factions.size());
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag fTag = new CompoundTag();
        for (Faction f : factions.values()) {
            CompoundTag ft = new CompoundTag();
            ft.putInt("salary", f.salary);
            ft.putLong("createdAt", f.createdAt);
            // A null creator name is stored as an empty string so the string tag always has a
            // value.
            ft.putString("createdBy", f.createdBy != null ? f.createdBy : "");
            ListTag membersList = new ListTag();
            for (UUID uid : f.members) {
                membersList.add(StringTag.valueOf(uid.toString()));
            }
            ft.put("members", membersList);
            // Factions are keyed by their name field, which load turns back into the name, so a
            // renamed faction object would be saved under its new name.
            fTag.put(f.name, ft);
        }
        tag.put("factions", fTag);

        CompoundTag iTag = new CompoundTag();
        for (Map.Entry<String, Set<UUID>> entry : invites.entrySet()) {
            ListTag invitesList = new ListTag();
            for (UUID uid : entry.getValue()) {
                invitesList.add(StringTag.valueOf(uid.toString()));
            }
            // Invite sets are keyed by faction name; an empty set is still written as an empty
            // list.
            iTag.put(entry.getKey(), invitesList);
        }
        tag.put("invites", iTag);

        CompoundTag pTag = new CompoundTag();
        for (Map.Entry<UUID, String> entry : playerFaction.entrySet()) {
            pTag.putString(entry.getKey().toString(), entry.getValue());
        }
        // The reverse index is written explicitly, so load takes it as stored and only rebuilds
        // from members when this compound is empty.
        tag.put("playerFaction", pTag);

        RussianMoneyMod.LOGGER.info("Сохранено фракций: {}", factions.size());
        return tag;
    }
}
