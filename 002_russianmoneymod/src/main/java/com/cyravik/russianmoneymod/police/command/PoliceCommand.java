/*
 * Registers the /police command tree and several top-level aliases with Brigadier. Every branch
 * works on per-level shared state, fetched through get(level): police ranks, the wanted list, the
 * jail and the jail zone. Access is checked in two layers. requires() predicates hide a branch
 * from sources that fail them, and the executes bodies then re-check things such as on-duty
 * status, distance and handcuffs. The aliases must be registered after the main tree, because they
 * look up its nodes by name through getRoot().getChild.
 */
package com.cyravik.russianmoneymod.police.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.cyravik.russianmoneymod.jail.event.JailZone;
import com.cyravik.russianmoneymod.police.data.PoliceRank;
import com.cyravik.russianmoneymod.police.data.PoliceRankManager;
import com.cyravik.russianmoneymod.police.entity.PoliceNPC;
import com.cyravik.russianmoneymod.police.gear.PoliceGearStorage;
import com.cyravik.russianmoneymod.police.handcuff.HandcuffManager;
import com.cyravik.russianmoneymod.police.item.PoliceCompassItem;
import com.cyravik.russianmoneymod.wanted.data.WantedSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; register is the single public entry point and must be given the
 * server's command dispatcher.
 */
public class PoliceCommand {

    /**
     * Permission level 2 is the vanilla operator level for game-master commands. Every permission
     * predicate below returns true as soon as this passes, so operators pass all of them.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    /**
     * A source with no player, such as the console, passes only as an operator. Otherwise the
     * player only needs to appear in the rank manager, at any rank.
     */
    private static boolean isPoliceOfficer(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.getPlayer();
        if (player == null) return false;

        PoliceRankManager ranks = PoliceRankManager.get(source.getLevel());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.getUUID());

        return officer != null;
    }

    /**
     * Needs an officer entry with rank level 3 or higher. For example, a level 2 officer fails and
     * a level 3 officer passes.
     */
    private static boolean canAddWanted(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.getPlayer();
        if (player == null) return false;

        PoliceRankManager ranks = PoliceRankManager.get(source.getLevel());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.getUUID());

        return officer != null && officer.rank.getLevel() >= 3;
    }

    /**
     * This threshold is stricter than the one for adding (4 versus 3). It is not used as a
     * requires() predicate; it is checked inside the su branch only when zero stars are given.
     */
    private static boolean canRemoveWanted(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.getPlayer();
        if (player == null) return false;

        PoliceRankManager ranks = PoliceRankManager.get(source.getLevel());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.getUUID());

        return officer != null && officer.rank.getLevel() >= 4;
    }

    /**
     * Builds the whole tree in one call. The aliases further down depend on the police node and
     * its children already being in the dispatcher's root.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        dispatcher.register(Commands.literal("police")
                .then(Commands.literal("info")
                        .executes(ctx -> {
                            // There is no requires() here, so anyone may run it. A non-player
                            // source makes getPlayerOrException throw, which Brigadier reports as
                            // a command failure.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            PoliceRankManager ranks = PoliceRankManager.get(p.level());
                            PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.getUUID());
                            if (officer == null) {
                                ctx.getSource().sendFailure(Component.literal("§c✖ Вы не в полиции!"));
                                return 0;
                            }
                            // The false flag keeps the reply from being broadcast to other
                            // operators.
                            ctx.getSource().sendSuccess(() -> officer.getFormattedInfo(ranks), false);
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            // Open to every source, with no requires(). The rank manager builds
                            // the whole text and this branch only wraps it.
                            ctx.getSource().sendSuccess(() -> Component.literal(PoliceRankManager.get(ctx.getSource().getLevel()).getPoliceList()), false);
                            return 1;
                        }))
                .then(Commands.literal("salaries")
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(() -> Component.literal(PoliceRankManager.get(ctx.getSource().getLevel()).getSalariesList()), false);
                            return 1;
                        }))
                .then(Commands.literal("wantedlist")
                        .executes(ctx -> {
                            // Also open to everyone, and reused by the wantedlist alias below.
                            ctx.getSource().sendSuccess(() -> Component.literal(WantedSystem.get(ctx.getSource().getLevel()).getWantedList()), false);
                            return 1;
                        }))
                .then(Commands.literal("shift")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .executes(ctx -> {
                            // requires() already passed, but the body still needs a real player
                            // because it reads that player's persistent data.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();

                            // Operators skip the duty check, so an operator who never started a
                            // shift sees zero time and zero counts.
                            if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(p)) {
                                ctx.getSource().sendFailure(Component.literal("§c✖ Вы не на смене!"));
                                return 0;
                            }

                            // getLong gives 0 for a missing key, and the ternary then reports a
                            // zero-length shift. Worked example: a shift started 125000 ms ago
                            // gives 125000 / 60000 = 2 minutes and (125000 / 1000) % 60 = 5
                            // seconds.
                            long shiftStart = p.getPersistentData().getLong("rm_police_shift_start");
                            long shiftTime = shiftStart > 0 ? System.currentTimeMillis() - shiftStart : 0;
                            long minutesWorked = shiftTime / 60000;
                            long secondsWorked = (shiftTime / 1000) % 60;
                            // These counters are only read here. A missing key reads as 0.
                            int arrests = p.getPersistentData().getInt("rm_police_shift_arrests");
                            int earned = p.getPersistentData().getInt("rm_police_shift_earned");

                            // The empty messages are blank spacer lines around the boxed report in
                            // chat.
                            p.sendSystemMessage(Component.literal(""));
                            p.sendSystemMessage(Component.literal("§9§l╔══════════════════════════╗"));
                            p.sendSystemMessage(Component.literal("§9§l║     ТЕКУЩАЯ СМЕНА         ║"));
                            p.sendSystemMessage(Component.literal("§9§l╚══════════════════════════╝"));
                            p.sendSystemMessage(Component.literal(" §fВремя: §e" + minutesWorked + " мин " + secondsWorked + " сек"));
                            p.sendSystemMessage(Component.literal(" §fАрестов: §e" + arrests));
                            p.sendSystemMessage(Component.literal(" §fЗаработано: §a" + earned + "₽"));
                            p.sendSystemMessage(Component.literal(""));

                            return 1;
                        }))
                .then(Commands.literal("arrest")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    // The officer must be a player, because distance, zone and
                                    // inventory checks all use the officer's entity.
                                    ServerPlayer officer = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

                                    // Checks run in a fixed order, and the first failure sends its
                                    // own message and returns 0 without changing any state.
                                    if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(officer)) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Вы не на смене!"));
                                        return 0;
                                    }

                                    if (officer.distanceTo(target) > 5) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Слишком далеко! Подойдите ближе"));
                                        return 0;
                                    }

                                    // Handcuffing is a separate step that must come before
                                    // arresting.
                                    if (!HandcuffManager.isCuffed(target)) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Сначала наденьте наручники!"));
                                        return 0;
                                    }

                                    // The zone test uses the officer's position, not the target's.
                                    // A cuffed target standing outside the zone can still be
                                    // jailed if the officer is inside.
                                    JailZone jailZone = JailZone.get(officer.level());
                                    if (!jailZone.isInZone(officer.getX(), officer.getY(), officer.getZ())) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Вы не в зоне КПЗ!"));
                                        return 0;
                                    }

                                    // Stops a second jailing of someone already serving time.
                                    if (JailSystem.get(officer.level()).isInJail(target.getUUID())) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Игрок уже в тюрьме!"));
                                        return 0;
                                    }

                                    WantedSystem wanted = WantedSystem.get(officer.level());
                                    WantedSystem.WantedPlayer wantedPlayer = wanted.getWanted(target.getUUID());

                                    int jailMinutes;
                                    String reason;

                                    // For a wanted target, the jail time and reason come from the
                                    // wanted entry, and the announcement is built with the bounty
                                    // reward for the target's wanted level.
                                    if (wantedPlayer != null) {
                                        jailMinutes = wantedPlayer.getJailMinutes();
                                        reason = "Розыск: " + wantedPlayer.reason;

                                        // %d requires integral values, so jailMinutes and the
                                        // bounty reward must stay integer types or String.format
                                        // throws at runtime.
                                        String message = String.format(
                                                "§a§l✓ ПРЕСТУПНИК АРЕСТОВАН!\n §fОфицер: §b%s\n §fПреступник: §c%s\n §fСрок: §e%d мин\n §fНаграда: §a%d₽",
                                                officer.getName().getString(),
                                                target.getName().getString(),
                                                jailMinutes,
                                                wantedPlayer.level.getBountyReward()
                                        );

                                        PoliceRankManager ranks = PoliceRankManager.get(officer.level());
                                        // Sends the arrest message to every online player who has
                                        // an officer entry, at any rank. Ordinary players and
                                        // operators without an entry do not receive it.
                                        for (ServerPlayer player : officer.getServer().getPlayerList().getPlayers()) {
                                            if (ranks.getOfficer(player.getUUID()) != null) {
                                                player.sendSystemMessage(Component.literal(message));
                                            }
                                        }
                                    } else {
                                        // An arrest without a wanted entry uses the configured
                                        // time for one star and a fixed reason. It gets no
                                        // broadcast, no wanted update and no bonus.
                                        jailMinutes = ConfigManager.getJailTimeForStars(1);
                                        reason = "Задержание";
                                    }

                                    // Cuffs are released before the jail call, so the target is no
                                    // longer cuffed once jailed.
                                    HandcuffManager.releaseSuspect(target);
                                    JailSystem.get(officer.level()).jailPlayer(officer, target, jailMinutes, reason);

                                    if (wantedPlayer != null) {
                                        // Runs only after jailPlayer, so the wanted record is
                                        // settled once the target is already in jail.
                                        wanted.arrestWanted(officer, target);

                                        // Operators get no arrest bonus, even if they also hold a
                                        // police rank.
                                        if (!isAdmin(ctx.getSource())) {
                                            PoliceRankManager.get(officer.level()).addArrestBonus(officer);
                                        }
                                    }

                                    return 1;
                                })))
                .then(Commands.literal("track")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> {
                                    // Tracking needs an on-duty officer and a wanted target. Both
                                    // checks happen before any item is touched.
                                    ServerPlayer officer = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "target");

                                    if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(officer)) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Вы не на смене!"));
                                        return 0;
                                    }

                                    WantedSystem wanted = WantedSystem.get(officer.level());
                                    if (!wanted.isWanted(target.getUUID())) {
                                        officer.sendSystemMessage(Component.literal("§c✖ Игрок не в розыске!"));
                                        return 0;
                                    }

                                    // The old compass is removed first, so repeated /police track
                                    // calls replace the compass rather than piling them up. See
                                    // the helper for its limits.
                                    removeOldTrackingCompass(officer);

                                    // The compass stores the target's UUID and current name at
                                    // creation time.
                                    ItemStack compass = PoliceCompassItem.createForTarget(target.getUUID(), target.getName().getString());
                                    // add returns false when the inventory cannot take the stack.
                                    // The compass is then dropped into the world instead of being
                                    // lost.
                                    if (!officer.getInventory().add(compass)) {
                                        officer.drop(compass, false);
                                    }

                                    officer.sendSystemMessage(Component.literal("§a✓ Компас настроен на §e" + target.getName().getString()));
                                    return 1;
                                })))
                .then(Commands.literal("su")
                        .requires(PoliceCommand::canAddWanted)
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("stars", IntegerArgumentType.integer(0, 6))
                                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    ServerPlayer executor = ctx.getSource().getPlayerOrException();
                                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                                    int stars = IntegerArgumentType.getInteger(ctx, "stars");
                                                    String reason = StringArgumentType.getString(ctx, "reason");

                                                    // Zero stars means clearing the wanted status, which needs a higher rank
                                                    if (stars == 0) {
                                                        if (!canRemoveWanted(ctx.getSource())) {
                                                            executor.sendSystemMessage(Component.literal("§c✖ Недостаточно прав для снятия розыска!"));
                                                            return 0;
                                                        }
                                                        WantedSystem.get(executor.level()).removeWanted(executor, target);
                                                    } else {
                                                        // Only reached with 1 to 6 stars. The given reason
                                                        // is passed along here, but it is ignored on the
                                                        // removal path.
                                                        WantedSystem.get(executor.level()).addWanted(executor, target, stars, reason);
                                                    }
                                                    return 1;
                                                })))))
                .then(Commands.literal("join")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // Only the join call itself is made here; the confirmation
                                    // always goes to the operator who ran the command.
                                    PoliceRankManager.get(admin.level()).joinPolice(target);
                                    admin.sendSystemMessage(Component.literal("§a✓ " + target.getName().getString() + " принят в полицию"));
                                    return 1;
                                })))
                .then(Commands.literal("setchief")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // No confirmation is sent here. Any feedback is left to
                                    // setChief, which also receives the operator.
                                    PoliceRankManager.get(admin.level()).setChief(admin, target);
                                    return 1;
                                })))
                .then(Commands.literal("promote")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // Like setchief, promote and demote receive the operator and
                                    // send no message from this class.
                                    PoliceRankManager.get(admin.level()).promote(admin, target);
                                    return 1;
                                })))
                .then(Commands.literal("demote")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    PoliceRankManager.get(admin.level()).demote(admin, target);
                                    return 1;
                                })))
                .then(Commands.literal("fire")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                    // Gear is restored and a confirmation sent only when
                                    // leavePolice reports success. On false, nothing is shown, but
                                    // the command still returns 1.
                                    if (PoliceRankManager.get(admin.level()).leavePolice(target)) {
                                        PoliceGearStorage.restoreInventory(target);
                                        admin.sendSystemMessage(Component.literal("§a✓ " + target.getName().getString() + " уволен"));
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("setsalary")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.argument("rank", IntegerArgumentType.integer(1, 5))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(100, 100000))
                                        .executes(ctx -> {
                                            int rank = IntegerArgumentType.getInteger(ctx, "rank");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                            PoliceRankManager ranks = PoliceRankManager.get(ctx.getSource().getLevel());
                                            ranks.setSalaryForRank(rank, amount);
                                            // The rank object is looked up only to get its display
                                            // name for the confirmation. The true flag broadcasts
                                            // the change to operators.
                                            PoliceRank policeRank = PoliceRank.getByLevel(rank);
                                            ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Зарплата для " + policeRank.getDisplayName() + ": " + amount + "₽"), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("paysalaries")
                        .requires(PoliceCommand::isAdmin)
                        .executes(ctx -> {
                            // paySalaries returns how many officers were paid, and that number is
                            // shown in the reply.
                            int paid = PoliceRankManager.get(ctx.getSource().getLevel()).paySalaries();
                            ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Выплачено жалованье " + paid + " полицейским"), true);
                            return 1;
                        }))
                .then(Commands.literal("spawnchief")
                        .requires(PoliceCommand::isAdmin)
                        .executes(ctx -> {
                            // Any exception during spawning is logged with its stack trace and
                            // shown to the sender, and the command returns 0.
                            try {
                                var source = ctx.getSource();
                                Level level = source.getLevel();
                                // The NPC appears at the command source's position, so it is
                                // placed where the command was run.
                                var pos = source.getPosition();

                                if (level instanceof ServerLevel serverLevel) {
                                    PoliceNPC.spawn(serverLevel, pos.x, pos.y, pos.z);

                                    source.sendSuccess(() -> Component.literal("§a✓ Начальник полиции заспавнен!"), true);
                                    return 1;
                                } else {
                                    source.sendFailure(Component.literal("§c✖ Можно спавнить только в серверном мире"));
                                    return 0;
                                }
                            } catch (Exception e) {
                                RussianMoneyMod.LOGGER.error("Ошибка при спавне: ", e);
                                ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка: " + e.getMessage()));
                                return 0;
                            }
                        }))
                .then(Commands.literal("removechief")
                        .requires(s -> s.hasPermission(2))
                        .executes(ctx -> {
                            ServerLevel level = ctx.getSource().getLevel();
                            int removed = 0;

                            // Entities are copied into a list first so that removal does not
                            // modify the collection being iterated.
                            List<Entity> entities = new ArrayList<>();
                            level.getAllEntities().forEach(entities::add);
                            for (var entity : entities) {
                                if (entity instanceof PoliceNPC) {
                                    entity.remove(Entity.RemovalReason.DISCARDED);
                                    entity.discard();
                                    // Counts every police NPC in this level only. NPCs in other
                                    // dimensions are not touched.
                                    removed++;
                                }
                            }

                            // The lambda given to sendSuccess needs an effectively final value,
                            // and removed changes in the loop.
                            final int finalRemoved = removed;
                            ctx.getSource().sendSuccess(() ->
                                            Component.literal("§a✓ Удалено полицейских: " + finalRemoved),
                                    true);

                            return 1;
                        }))
        );

        // A redirect forwards to the target node's children, so the police su node's own
        // requires() is not checked through the alias. The alias repeats canAddWanted to keep the
        // same gate.
        dispatcher.register(Commands.literal("su")
                .requires(PoliceCommand::canAddWanted)
                .redirect(dispatcher.getRoot().getChild("police").getChild("su")));

        // This alias has no requirement, matching /police wantedlist, which is open to everyone.
        // A redirect alone runs nothing when no argument follows, so the alias also takes the
        // target's command.
        dispatcher.register(Commands.literal("wantedlist")
                .executes(dispatcher.getRoot().getChild("police").getChild("wantedlist").getCommand())
                .redirect(dispatcher.getRoot().getChild("police").getChild("wantedlist")));

        // Repeats isPoliceOfficer for the same reason as the su alias; the on-duty and other
        // checks then run in the shared arrest body.
        dispatcher.register(Commands.literal("arrest")
                .requires(PoliceCommand::isPoliceOfficer)
                .redirect(dispatcher.getRoot().getChild("police").getChild("arrest")));

        // Copies the police info body. A change to one should be mirrored in the other.
        dispatcher.register(Commands.literal("policeinfo")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    PoliceRankManager ranks = PoliceRankManager.get(p.level());
                    PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.getUUID());
                    if (officer == null) {
                        ctx.getSource().sendFailure(Component.literal("§c✖ Вы не в полиции!"));
                        return 0;
                    }
                    ctx.getSource().sendSuccess(() -> officer.getFormattedInfo(ranks), false);
                    return 1;
                }));

        // Available to any player, with no requires(). The checks inside decide whether leaving is
        // allowed.
        dispatcher.register(Commands.literal("leavepolice")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    PoliceRankManager ranks = PoliceRankManager.get(p.level());
                    PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.getUUID());
                    if (officer == null) {
                        ctx.getSource().sendFailure(Component.literal("§c✖ Вы не в полиции!"));
                        return 0;
                    }
                    // The chief can only be removed by an operator, through fire, which does not
                    // run this check.
                    if (ranks.isChief(p.getUUID())) {
                        ctx.getSource().sendFailure(Component.literal("§c✖ Начальник не может уволиться! Обратитесь к администратору."));
                        return 0;
                    }
                    // Officers must end their shift first. An operator who is on duty may leave
                    // anyway.
                    if (PoliceNPC.isOnDuty(p) && !isAdmin(ctx.getSource())) {
                        ctx.getSource().sendFailure(Component.literal("§c✖ Сначала закончите смену через NPC!"));
                        return 0;
                    }
                    // Inventory is restored only when leavePolice succeeds. A false result sends
                    // no message but still returns 1.
                    if (ranks.leavePolice(p)) {
                        PoliceGearStorage.restoreInventory(p);
                        ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Вы покинули полицию"), false);
                    }
                    return 1;
                }));
    }

    /**
     * Scans only the main inventory list, so a compass in the offhand or armor slots is not found.
     * It shrinks the first compass stack by one and stops, so a stack of several keeps the rest
     * and later stacks are untouched.
     */
    private static void removeOldTrackingCompass(ServerPlayer officer) {
        for (ItemStack stack : officer.getInventory().items) {
            if (stack.getItem() instanceof PoliceCompassItem) {
                stack.shrink(1);
                return;
            }
        }
    }
}
