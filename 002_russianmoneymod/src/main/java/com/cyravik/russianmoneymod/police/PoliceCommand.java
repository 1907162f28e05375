/*
 * Registers the police chat commands on a Brigadier dispatcher: one /police tree, the standalone
 * /leavepolice and /policeinfo, and the /su, /wantedlist and /arrest aliases that redirect into
 * that tree. Each subcommand is gated by the static predicates isAdmin, isPoliceOfficer,
 * canAddWanted and canRemoveWanted, which read the executing player's record in the level's
 * PoliceRankManager. Handlers fetch the shared per-level managers (PoliceRankManager,
 * WantedSystem, JailSystem, JailZone) through their get methods. Shift statistics live in the
 * player's persistent data under the rm_police_shift_start, rm_police_shift_arrests and
 * rm_police_shift_earned keys. The /police tree must be registered before the aliases, because the
 * aliases look up their redirect targets from the dispatcher root at that moment.
 */
package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.config.ConfigManager;
import com.cyravik.russianmoneymod.item.PoliceCompassItem;
import com.cyravik.russianmoneymod.jail.JailSystem;
import com.cyravik.russianmoneymod.jail.JailZone;
import com.cyravik.russianmoneymod.wanted.WantedSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no state: every member is static, and all data comes from the command source, the target
 * players and the per-level managers.
 */
public class PoliceCommand {

    /**
     * Admin status bypasses every other predicate and every on-duty check below. It is true
     * exactly when m_6761_ on the source returns true for level 2.
     */
    private static boolean isAdmin(CommandSourceStack source) {
        return source.m_6761_(2);
    }

    /**
     * Any admin passes. Otherwise the source must resolve to a player through m_230896_; a null
     * result fails. That player needs an officer record of any rank, and being on duty is not
     * required here.
     */
    private static boolean isPoliceOfficer(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;

        // The manager comes from the source's level, so officer records are looked up per level
        // rather than globally.
        PoliceRankManager ranks = PoliceRankManager.get(source.m_81372_());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.m_20148_());
        return officer != null;
    }

    /**
     * Uses the same lookup as isPoliceOfficer but also requires rank level 3 or higher. It guards
     * both /police su and the top-level /su alias node.
     */
    private static boolean canAddWanted(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;

        PoliceRankManager ranks = PoliceRankManager.get(source.m_81372_());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.m_20148_());

        // Выдавать розыск может звание уровня 3 и выше
        return officer != null && officer.rank.getLevel() >= 3;
    }

    /**
     * Level 4 or higher. This is not a node requirement: the su handlers check it only when stars
     * is 0. A level-3 officer can therefore reach /su and add stars but is refused when clearing
     * them.
     */
    private static boolean canRemoveWanted(CommandSourceStack source) {
        if (isAdmin(source)) return true;

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;

        PoliceRankManager ranks = PoliceRankManager.get(source.m_81372_());
        PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(player.m_20148_());

        // Снимать розыск может звание уровня 4 и выше
        return officer != null && officer.rank.getLevel() >= 4;
    }

    /**
     * Builds the whole command set on the given dispatcher. The registration order matters, since
     * the alias nodes near the end resolve children of /police through getChild, which only finds
     * nodes that are already registered.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // ========== КОМАНДЫ ПОД ТЕГОМ /police ==========

        dispatcher.register(Commands.m_82127_("police")

                // ========== /police info ==========
                .then(Commands.m_82127_("info")
                        .executes(ctx -> {
                            // /police info has no requires clause, so any source can run it and
                            // non-officers get an error. The player comes from m_81375_ without a
                            // null check, unlike the predicates above, which use m_230896_ and
                            // test for null.
                            ServerPlayer p = ctx.getSource().m_81375_();
                            PoliceRankManager ranks = PoliceRankManager.get(p.m_9236_());
                            PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.m_20148_());

                            if (officer == null) {
                                ctx.getSource().m_81352_(Component.m_237113_("§c✖ Вы не в полиции!"));
                                return 0;
                            }

                            // The info component is produced inside a supplier given to m_288197_,
                            // with false as the second argument. Returns 1 on success and 0 when
                            // the caller is not an officer.
                            ctx.getSource().m_288197_(() -> officer.getFormattedInfo(ranks), false);
                            return 1;
                        })
                )

                // ========== /police list ==========
                .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            // list, salaries and wantedlist are open to any source. Each sends as
                            // literal text the string its manager returns for the source's level,
                            // and the manager lookup runs inside the supplier.
                            ctx.getSource().m_288197_(() ->
                                            Component.m_237113_(PoliceRankManager.get(ctx.getSource().m_81372_()).getPoliceList()),
                                    false
                            );
                            return 1;
                        })
                )

                // ========== /police salaries ==========
                .then(Commands.m_82127_("salaries")
                        .executes(ctx -> {
                            ctx.getSource().m_288197_(() ->
                                            Component.m_237113_(PoliceRankManager.get(ctx.getSource().m_81372_()).getSalariesList()),
                                    false
                            );
                            return 1;
                        })
                )

                // ========== /police wantedlist ==========
                .then(Commands.m_82127_("wantedlist")
                        .executes(ctx -> {
                            // This node is also the redirect target of the top-level /wantedlist
                            // alias registered at the end of register.
                            ctx.getSource().m_288197_(() ->
                                            Component.m_237113_(WantedSystem.get(ctx.getSource().m_81372_()).getWantedList()),
                                    false
                            );
                            return 1;
                        })
                )

                // ========== /police shift ==========
                .then(Commands.m_82127_("shift")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .executes(ctx -> {
                            // Shift report for officers only. Non-admins must also pass
                            // PoliceNPC.isOnDuty, while admins see the counters even when off
                            // duty.
                            ServerPlayer p = ctx.getSource().m_81375_();

                            if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(p)) {
                                ctx.getSource().m_81352_(Component.m_237113_("§c✖ Вы не на смене!"));
                                return 0;
                            }

                            // Elapsed time is the current millisecond clock minus the stored start
                            // stamp. For example, a stamp 125000 ms ago gives 125000 / 60000 = 2
                            // minutes and (125000 / 1000) % 60 = 5 seconds, shown as 2 мин 5 сек.
                            long shiftStart = p.getPersistentData().m_128454_("rm_police_shift_start");
                            long shiftTime = System.currentTimeMillis() - shiftStart;
                            long minutesWorked = shiftTime / (60 * 1000);
                            long secondsWorked = (shiftTime / 1000) % 60;

                            // Both counters are raised by the /police arrest handler below, and
                            // only after a non-admin officer arrests a wanted player.
                            int arrests = p.getPersistentData().m_128451_("rm_police_shift_arrests");
                            int earned = p.getPersistentData().m_128451_("rm_police_shift_earned");

                            // The report is sent straight to the player with m_213846_, not
                            // through the source, framed by two empty lines.
                            p.m_213846_(Component.m_237113_(""));
                            p.m_213846_(Component.m_237113_("§9§l╔════════════════════════════╗"));
                            p.m_213846_(Component.m_237113_("§9§l║     ТЕКУЩАЯ СМЕНА         ║"));
                            p.m_213846_(Component.m_237113_("§9§l╚════════════════════════════╝"));
                            p.m_213846_(Component.m_237113_(" §fВремя: §e" + minutesWorked + " мин " + secondsWorked + " сек"));
                            p.m_213846_(Component.m_237113_(" §fАрестов: §e" + arrests));
                            p.m_213846_(Component.m_237113_(" §fЗаработано: §a" + earned + "₽"));
                            p.m_213846_(Component.m_237113_(""));
                            return 1;
                        })
                )

                // ========== /police arrest ==========
                .then(Commands.m_82127_("arrest")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // The preconditions are checked in a fixed order, and each
                                    // failure sends a message and returns 0: on duty (admins
                                    // exempt), within 5 of the target, target handcuffed, officer
                                    // inside the jail zone, and target not already jailed. Nothing
                                    // is changed until all of them pass.
                                    ServerPlayer officer = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(officer)) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Вы не на смене!"));
                                        return 0;
                                    }

                                    // The comparison is strictly greater than 5, so a value of
                                    // exactly 5 from m_20270_ between officer and target still
                                    // passes.
                                    if (officer.m_20270_(target) > 5) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Слишком далеко! Подойдите ближе"));
                                        return 0;
                                    }

                                    // Cuffing is a prerequisite, and the cuffs are released only
                                    // further down, once every other check has passed.
                                    if (!HandcuffManager.isCuffed(target)) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Сначала наденьте наручники!"));
                                        return 0;
                                    }

                                    // Only the officer's own coordinates are tested against the
                                    // JailZone; the target's position is not checked.
                                    JailZone jailZone = JailZone.get(officer.m_9236_());
                                    if (!jailZone.isInZone(officer.m_20185_(), officer.m_20186_(), officer.m_20189_())) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Вы не в зоне КПЗ!"));
                                        return 0;
                                    }

                                    // Refuses a second jailing of the same UUID before the cuffs
                                    // are released or any wanted data is touched.
                                    if (JailSystem.get(officer.m_9236_()).isInJail(target.m_20148_())) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Игрок уже в тюрьме!"));
                                        return 0;
                                    }

                                    // The wanted record is read before arrestWanted runs below, so
                                    // its jail time, reason and bounty level are still available
                                    // for the sentence and the announcement.
                                    WantedSystem wanted = WantedSystem.get(officer.m_9236_());
                                    WantedSystem.WantedPlayer wantedPlayer = wanted.getWanted(target.m_20148_());
                                    int jailMinutes;
                                    String reason;

                                    // Wanted targets get the record's jail minutes and a reason
                                    // prefixed with Розыск:, and all online officers are notified.
                                    // Unwanted targets go to the else branch with a fixed sentence
                                    // and no announcement.
                                    if (wantedPlayer != null) {
                                        jailMinutes = wantedPlayer.getJailMinutes();
                                        reason = "Розыск: " + wantedPlayer.reason;

                                        // The bounty figure comes from
                                        // wantedPlayer.level.getBountyReward() and is only
                                        // formatted into the announcement here.
                                        String message = String.format(
                                                "§a§l✓ ПРЕСТУПНИК АРЕСТОВАН!\n" +
                                                        " §fОфицер: §b%s\n" +
                                                        " §fПреступник: §c%s\n" +
                                                        " §fСрок: §e%d мин\n" +
                                                        " §fНаграда: §a%d₽",
                                                officer.m_7755_().getString(),
                                                target.m_7755_().getString(),
                                                jailMinutes,
                                                wantedPlayer.level.getBountyReward()
                                        );

                                        // The message goes to each player in the list reached
                                        // through m_20194_().m_6846_().m_11314_() who has an
                                        // officer record, whether on duty or not. The arresting
                                        // officer receives it too when they are in that list.
                                        PoliceRankManager ranks = PoliceRankManager.get(officer.m_9236_());
                                        for (ServerPlayer player : officer.m_20194_().m_6846_().m_11314_()) {
                                            if (ranks.getOfficer(player.m_20148_()) != null) {
                                                player.m_213846_(Component.m_237113_(message));
                                            }
                                        }
                                    } else {
                                        // A cuffed target with no wanted record can still be
                                        // jailed: the sentence is the configured one-star time and
                                        // the reason is Задержание.
                                        jailMinutes = ConfigManager.getJailTimeForStars(1);
                                        reason = "Задержание";
                                    }

                                    // The cuffs come off just before jailing, and only after every
                                    // check has passed, so a refused arrest leaves the target
                                    // cuffed.
                                    HandcuffManager.releaseSuspect(target);
                                    // jailPlayer receives the officer, the target, and the minutes
                                    // and reason chosen in either branch above.
                                    JailSystem.get(officer.m_9236_()).jailPlayer(officer, target, jailMinutes, reason);

                                    // Rewards follow only arrests of wanted players. arrestWanted
                                    // handles the wanted record first, then non-admin officers get
                                    // the manager's arrest bonus and their shift counters raised.
                                    if (wantedPlayer != null) {
                                        wanted.arrestWanted(officer, target);

                                        // Admins can arrest without the on-duty check above, and
                                        // this branch gives them neither the bonus nor any shift
                                        // counter changes.
                                        if (!isAdmin(ctx.getSource())) {
                                            PoliceRankManager.get(officer.m_9236_()).addArrestBonus(officer);

                                            // The shift earnings grow by
                                            // ConfigManager.getBonusPerArrest(): for example, 1500
                                            // already earned plus a bonus of 500 stores 2000 under
                                            // rm_police_shift_earned. In this class the value is
                                            // only read back by /police shift.
                                            int bonus = ConfigManager.getBonusPerArrest();
                                            int currentEarned = officer.getPersistentData().m_128451_("rm_police_shift_earned");
                                            officer.getPersistentData().m_128405_("rm_police_shift_earned", currentEarned + bonus);

                                            // The arrest count is read, raised by one and written
                                            // back through m_128405_, in the same way as the
                                            // earnings.
                                            int arrests = officer.getPersistentData().m_128451_("rm_police_shift_arrests");
                                            officer.getPersistentData().m_128405_("rm_police_shift_arrests", arrests + 1);
                                        }
                                    }

                                    // Returns 1 for every completed arrest, whether the target was
                                    // wanted or not.
                                    return 1;
                                })
                        )
                )

                // ========== /police su ==========
                .then(Commands.m_82127_("su")
                        .requires(PoliceCommand::canAddWanted)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("stars", IntegerArgumentType.integer(0, 6))
                                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // The stars argument type accepts only 0 to 6, so
                                                    // other values fail while parsing, before any
                                                    // handler runs. A value of 0 clears the wanted
                                                    // status, and the reason is then ignored.
                                                    // greedyString puts the rest of the input, spaces
                                                    // included, into reason.
                                                    ServerPlayer executor = ctx.getSource().m_81375_();
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                    int stars = IntegerArgumentType.getInteger(ctx, "stars");
                                                    String reason = StringArgumentType.getString(ctx, "reason");

                                                    // Clearing requires canRemoveWanted (level 4 or
                                                    // higher) on top of the level-3 requirement on the
                                                    // su node.
                                                    if (stars == 0) {
                                                        if (!canRemoveWanted(ctx.getSource())) {
                                                            executor.m_213846_(Component.m_237113_("§c✖ Недостаточно прав для снятия розыска!"));
                                                            return 0;
                                                        }
                                                        WantedSystem.get(executor.m_9236_()).removeWanted(executor, target);
                                                    } else {
                                                        if (stars < 1 || stars > 6) {
                                                            executor.m_213846_(Component.m_237113_("§c✖ Количество звёзд от 1 до 6!"));
                                                            return 0;
                                                        }
                                                        // Adds or updates the wanted entry with the given
                                                        // star count and the free-text reason. The executor
                                                        // is passed along with the target.
                                                        WantedSystem.get(executor.m_9236_()).addWanted(executor, target, stars, reason);
                                                    }

                                                    return 1;
                                                })
                                        )
                                        .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    ServerPlayer executor = ctx.getSource().m_81375_();
                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                    int stars = IntegerArgumentType.getInteger(ctx, "stars");
                                                    String reason = StringArgumentType.getString(ctx, "reason");

                                                    if (stars == 0) {
                                                        if (!canRemoveWanted(ctx.getSource())) {
                                                            executor.m_213846_(Component.m_237113_("§c✖ Недостаточно прав для снятия розыска!"));
                                                            return 0;
                                                        }
                                                        WantedSystem.get(executor.m_9236_()).removeWanted(executor, target);
                                                    } else {
                                                        if (stars < 1 || stars > 6) {
                                                            executor.m_213846_(Component.m_237113_("§c✖ Количество звёзд от 1 до 6!"));
                                                            return 0;
                                                        }
                                                        WantedSystem.get(executor.m_9236_()).addWanted(executor, target, stars, reason);
                                                    }

                                                    return 1;
                                                })
                                        )
                                        .executes(ctx -> {
                                            // Form without a reason: it behaves the same way, but
                                            // a newly added wanted status gets the fixed reason Не
                                            // указана.
                                            ServerPlayer executor = ctx.getSource().m_81375_();
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            int stars = IntegerArgumentType.getInteger(ctx, "stars");

                                            if (stars == 0) {
                                                if (!canRemoveWanted(ctx.getSource())) {
                                                    executor.m_213846_(Component.m_237113_("§c✖ Недостаточно прав для снятия розыска!"));
                                                    return 0;
                                                }
                                                WantedSystem.get(executor.m_9236_()).removeWanted(executor, target);
                                            } else {
                                                if (stars < 1 || stars > 6) {
                                                    executor.m_213846_(Component.m_237113_("§c✖ Количество звёзд от 1 до 6!"));
                                                    return 0;
                                                }
                                                WantedSystem.get(executor.m_9236_()).addWanted(executor, target, stars, "Не указана");
                                            }

                                            return 1;
                                        })
                                )
                        )
                )

                // ========== /police join ==========
                .then(Commands.m_82127_("join")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // join, setchief, promote, demote and fire require admin
                                    // status and pass the target to PoliceRankManager. Only join
                                    // and a successful fire send a confirmation from here;
                                    // setchief, promote and demote send nothing from this class
                                    // and always return 1.
                                    ServerPlayer admin = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    PoliceRankManager.get(admin.m_9236_()).joinPolice(target);
                                    admin.m_213846_(Component.m_237113_("§a✓ " + target.m_7755_().getString() + " принят в полицию"));
                                    return 1;
                                })
                        )
                )

                // ========== /police setchief ==========
                .then(Commands.m_82127_("setchief")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    // The admin is passed along with the target, unlike
                                    // joinPolice, which receives only the target.
                                    PoliceRankManager.get(admin.m_9236_()).setChief(admin, target);
                                    return 1;
                                })
                        )
                )

                // ========== /police promote ==========
                .then(Commands.m_82127_("promote")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    PoliceRankManager.get(admin.m_9236_()).promote(admin, target);
                                    return 1;
                                })
                        )
                )

                // ========== /police demote ==========
                .then(Commands.m_82127_("demote")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    PoliceRankManager.get(admin.m_9236_()).demote(admin, target);
                                    return 1;
                                })
                        )
                )

                // ========== /police fire ==========
                .then(Commands.m_82127_("fire")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer admin = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

                                    // Gear is restored only when leavePolice returns true. On
                                    // false, no message is sent to the admin, yet the command
                                    // still returns 1.
                                    if (PoliceRankManager.get(admin.m_9236_()).leavePolice(target)) {
                                        PoliceGearStorage.restoreInventory(target);
                                        admin.m_213846_(Component.m_237113_("§a✓ " + target.m_7755_().getString() + " уволен"));
                                    }
                                    return 1;
                                })
                        )
                )

                // ========== /police setsalary ==========
                .then(Commands.m_82127_("setsalary")
                        .requires(PoliceCommand::isAdmin)
                        .then(Commands.m_82129_("rank", IntegerArgumentType.integer(1, 5))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(100, 100000))
                                        .executes(ctx -> {
                                            // The argument types limit rank to 1 to 5 and amount
                                            // to 100 to 100000, so out-of-range values never reach
                                            // setSalaryForRank or PoliceRank.getByLevel.
                                            int rank = IntegerArgumentType.getInteger(ctx, "rank");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");

                                            PoliceRankManager ranks = PoliceRankManager.get(ctx.getSource().m_81372_());
                                            ranks.setSalaryForRank(rank, amount);

                                            // The salary is stored first, and the rank's display
                                            // name is then looked up only for the confirmation,
                                            // which is passed with true as the second argument of
                                            // m_288197_.
                                            PoliceRank policeRank = PoliceRank.getByLevel(rank);
                                            ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("§a✓ Зарплата для " + policeRank.getDisplayName() + ": " + amount + "₽"),
                                                    true
                                            );
                                            return 1;
                                        })
                                )
                        )
                )

                // ========== /police paysalaries ==========
                .then(Commands.m_82127_("paysalaries")
                        .requires(PoliceCommand::isAdmin)
                        .executes(ctx -> {
                            // paySalaries returns the number of officers paid, and that number is
                            // only echoed back. The command returns 1 even when it is 0.
                            PoliceRankManager ranks = PoliceRankManager.get(ctx.getSource().m_81372_());
                            int paid = ranks.paySalaries();

                            ctx.getSource().m_288197_(() ->
                                            Component.m_237113_("§a✓ Выплачено жалованье " + paid + " полицейским"),
                                    true
                            );
                            return 1;
                        })
                )

                // ========== /police spawnchief ==========
                .then(Commands.m_82127_("spawnchief")
                        .requires(PoliceCommand::isAdmin)
                        .executes(ctx -> {
                            // Spawns the NPC at the source's m_81371_ coordinates in the source's
                            // level. Any exception thrown in this block is caught, logged with its
                            // stack trace, and reported to the source as its message, returning 0.
                            try {
                                CommandSourceStack source = ctx.getSource();
                                ServerLevel level = source.m_81372_();
                                Vec3 pos = source.m_81371_();

                                if (level instanceof ServerLevel) {
                                    PoliceNPC.spawn(level, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                                    source.m_288197_(() -> Component.m_237113_("§a✓ Начальник полиции заспавнен!"), true);
                                    return 1;
                                } else {
                                    source.m_81352_(Component.m_237113_("§c✖ Можно спавнить только в серверном мире"));
                                    return 0;
                                }
                            } catch (Exception e) {
                                RussianMoneyMod.LOGGER.error("Ошибка при спавне: ", e);
                                ctx.getSource().m_81352_(Component.m_237113_("§c✖ Ошибка: " + e.getMessage()));
                                return 0;
                            }
                        })
                )
        );

        // ========== ОТДЕЛЬНЫЙ /leavepolice (без приставки police) ==========
        dispatcher.register(Commands.m_82127_("leavepolice")
                .executes(ctx -> {
                    // /leavepolice has no requirement. It refuses, in this order: non-officers,
                    // the chief, and a non-admin who is still on duty.
                    ServerPlayer p = ctx.getSource().m_81375_();
                    PoliceRankManager ranks = PoliceRankManager.get(p.m_9236_());
                    PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.m_20148_());

                    if (officer == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§c✖ Вы не в полиции!"));
                        return 0;
                    }

                    // A chief can never leave through this command; the error message points the
                    // player to an administrator instead.
                    if (ranks.isChief(p.m_20148_())) {
                        ctx.getSource().m_81352_(Component.m_237113_("§c✖ Начальник не может уволиться! Обратитесь к администратору."));
                        return 0;
                    }

                    // A non-admin who is on duty must end the shift through the NPC first; an
                    // admin is allowed to leave while on duty.
                    if (PoliceNPC.isOnDuty(p) && !isAdmin(ctx.getSource())) {
                        ctx.getSource().m_81352_(Component.m_237113_("§c✖ Сначала закончите смену через NPC!"));
                        return 0;
                    }

                    // As with /police fire, the inventory is restored only if leavePolice reports
                    // success, and a false result still returns 1 without a message.
                    if (ranks.leavePolice(p)) {
                        PoliceGearStorage.restoreInventory(p);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("§a✓ Вы покинули полицию"), false);
                    }
                    return 1;
                })
        );

        // ========== /police track ==========

        dispatcher.register(Commands.m_82127_("police")
                .then(Commands.m_82127_("track")
                        .requires(PoliceCommand::isPoliceOfficer)
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // This second registration of the police literal adds track
                                    // next to the subcommands registered earlier, since Brigadier
                                    // merges nodes that share a name.
                                    ServerPlayer officer = ctx.getSource().m_81375_();
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");

                                    // Tracking requires being on duty (admins exempt) and a target
                                    // that is currently wanted. An officer cannot track an
                                    // arbitrary player.
                                    if (!isAdmin(ctx.getSource()) && !PoliceNPC.isOnDuty(officer)) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Вы не на смене!"));
                                        return 0;
                                    }

                                    WantedSystem wanted = WantedSystem.get(officer.m_9236_());
                                    if (!wanted.isWanted(target.m_20148_())) {
                                        officer.m_213846_(Component.m_237113_("§c✖ Игрок не в розыске!"));
                                        return 0;
                                    }

                                    // One existing police compass is taken out first, and then a
                                    // new compass bound to the target's UUID and display name is
                                    // created.
                                    removeOldTrackingCompass(officer);

                                    ItemStack compass = PoliceCompassItem.createForTarget(target.m_20148_(), target.m_7755_().getString());
                                    // If m_36054_ on the officer's inventory returns false, the
                                    // same stack is passed to m_36176_ with false instead.
                                    if (!officer.m_150109_().m_36054_(compass)) {
                                        officer.m_36176_(compass, false);
                                    }

                                    officer.m_213846_(Component.m_237113_("§a✓ Компас настроен на §e" + target.m_7755_().getString()));
                                    return 1;
                                })
                        )
                )
        );

        // ========== ОТДЕЛЬНЫЕ КОМАНДЫ (дублируют основные для удобства) ==========

        dispatcher.register(Commands.m_82127_("su")
                .requires(PoliceCommand::canAddWanted)
                .redirect(dispatcher.getRoot().getChild("police").getChild("su"))
        );

        // /su (registered just above), /wantedlist and /arrest redirect to the nodes of the same
        // name under /police, so they share those nodes' arguments and handlers. /su and /arrest
        // repeat their target's requirement on the alias node itself.
        dispatcher.register(Commands.m_82127_("wantedlist")
                .redirect(dispatcher.getRoot().getChild("police").getChild("wantedlist"))
        );

        // The alias node carries isPoliceOfficer so that non-officers are stopped at the alias as
        // well as at the /police arrest node.
        dispatcher.register(Commands.m_82127_("arrest")
                .requires(PoliceCommand::isPoliceOfficer)
                .redirect(dispatcher.getRoot().getChild("police").getChild("arrest"))
        );

        // /policeinfo repeats the /police info handler instead of redirecting to it, so a change
        // to one must also be made in the other.
        dispatcher.register(Commands.m_82127_("policeinfo")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    PoliceRankManager ranks = PoliceRankManager.get(p.m_9236_());
                    PoliceRankManager.PoliceOfficer officer = ranks.getOfficer(p.m_20148_());

                    if (officer == null) {
                        ctx.getSource().m_81352_(Component.m_237113_("§c✖ Вы не в полиции!"));
                        return 0;
                    }

                    ctx.getSource().m_288197_(() -> officer.getFormattedInfo(ranks), false);
                    return 1;
                })
        );
    }

    /**
     * Scans only the f_35974_ list of the inventory, calls m_41774_(1) on the first stack whose
     * item is a PoliceCompassItem, and returns. At most one stack is touched per call, and the
     * method does nothing when no such stack exists.
     */
    private static void removeOldTrackingCompass(ServerPlayer officer) {
        // Order matters: the earliest matching slot in f_35974_ is the one affected, and later
        // compass stacks are left as they are.
        for (ItemStack stack : officer.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof PoliceCompassItem) {
                stack.m_41774_(1);
                return;
            }
        }
    }
}
