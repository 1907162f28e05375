/*
 * Registers two operator-only commands, /bank freeze and /bank unfreeze. Each looks up the target
 * player's account through the level's BankSystem and reports failure when there is none.
 * Otherwise it changes the account's freeze state and then marks the bank dirty so the change is
 * saved. It then sends a report to the command source and a notice to the player, and logs the
 * action. Each handler returns 1 on success and 0 on refusal, which Brigadier uses as the
 * command's result.
 */
package com.cyravik.russianmoneymod.bank.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the operator-only "/bank freeze <player> <hours> <reason>" and "/bank unfreeze
 * <player>". The freeze is the same one the tax office uses, but with an admin-chosen duration;
 * the ATM shows it through getFrozenInfo.
 */
public class BankAdminFreezeCommand {

    /**
     * One year. BankAccount.freeze multiplies hours by 3600 in int arithmetic before widening, so
     * the cap also keeps that product far from overflowing.
     */
    private static final int MAX_HOURS = 24 * 365;

    /**
     * Both trees start with the literal "bank". Brigadier merges them with the other "bank"
     * registrations into one node, so freeze and unfreeze sit beside pay and take under /bank.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // /bank freeze <player> <hours> <reason> — заблокировать счёт
        dispatcher.register(Commands.literal("bank")
                .requires(source -> source.hasPermission(2)) // Уровень 2 = операторы
                .then(Commands.literal("freeze")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("hours", IntegerArgumentType.integer(1, MAX_HOURS))
                                        // greedyString takes the rest of the line, spaces included,
                                        // so the reason must stay the last argument.
                                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // All three arguments are already parsed and checked
                                                    // by their types, so hours is always between 1 and
                                                    // MAX_HOURS here. For example, 9000 is rejected
                                                    // before this runs, since MAX_HOURS is 8760.
                                                    CommandSourceStack source = ctx.getSource();
                                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                                    int hours = IntegerArgumentType.getInteger(ctx, "hours");
                                                    String reason = StringArgumentType.getString(ctx, "reason");
                                                    // The source's name also works for the console
                                                    // ("Server"); it is shown as "Кем" in the freeze info.
                                                    String adminName = source.getTextName();

                                                    // The account is looked up in the BankSystem of the
                                                    // target's level, not the source's, so a freeze
                                                    // issued from the console still reaches the right
                                                    // store.
                                                    BankSystem bank = BankSystem.get(player.level());
                                                    BankAccount account = bank.getAccount(player.getUUID());

                                                    // Without an account nothing is frozen and only the
                                                    // admin is told.
                                                    if (account == null) {
                                                        source.sendFailure(Component.literal("§c✖ У игрока нет банковского счета!"));
                                                        // Returning 0 marks the command as failed, and no
                                                        // freeze or save takes place.
                                                        return 0;
                                                    }

                                                    // A new freeze replaces a running one, with its
                                                    // duration counted from now.
                                                    account.freeze(adminName, hours, reason);
                                                    // The freeze is stored in the account first, and
                                                    // setDirty then flags the BankSystem so the changed
                                                    // account is written on the next save.
                                                    bank.setDirty();

                                                    // The false flag keeps this report to the source
                                                    // alone instead of broadcasting it to other
                                                    // operators.
                                                    source.sendSuccess(() -> Component.literal(""), false);
                                                    source.sendSuccess(() -> Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"), false);
                                                    source.sendSuccess(() -> Component.literal("§6§l║     СЧЁТ ЗАБЛОКИРОВАН     ║"), false);
                                                    source.sendSuccess(() -> Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"), false);
                                                    // The target's name is read fresh for each line,
                                                    // inside the suppliers passed to sendSuccess.
                                                    source.sendSuccess(() -> Component.literal(" §fИгрок: §e" + player.getName().getString()), false);
                                                    source.sendSuccess(() -> Component.literal(" §fСрок: §c" + hours + " ч."), false);
                                                    source.sendSuccess(() -> Component.literal(" §fПричина: §7" + reason), false);
                                                    source.sendSuccess(() -> Component.literal(""), false);

                                                    // Сообщение игроку
                                                    player.sendSystemMessage(Component.literal(""));
                                                    player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                                                    player.sendSystemMessage(Component.literal("§c§l║        АДМИНИСТРАЦИЯ БАНКА         ║"));
                                                    player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                                                    player.sendSystemMessage(Component.literal(" §fВаш банковский счёт §cЗАБЛОКИРОВАН §fна §c" + hours + " ч."));
                                                    player.sendSystemMessage(Component.literal(" §fКем: §7" + adminName));
                                                    player.sendSystemMessage(Component.literal(" §fПричина:"));
                                                    player.sendSystemMessage(Component.literal(" §7" + reason));
                                                    player.sendSystemMessage(Component.literal(""));
                                                    player.sendSystemMessage(Component.literal(" §c⚠ Любые банковские операции временно недоступны! ⚠"));
                                                    player.sendSystemMessage(Component.literal(""));

                                                    // The log entry keeps the admin, the target, the
                                                    // duration and the reason, so a freeze can be traced
                                                    // from the server log alone.
                                                    RussianMoneyMod.LOGGER.info("Админ {} заблокировал счёт игрока {} на {} ч.: {}",
                                                            adminName, player.getName().getString(), hours, reason);
                                                    return 1;
                                                }))))));

        // /bank unfreeze <player> — разблокировать счёт
        dispatcher.register(Commands.literal("bank")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("unfreeze")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> {
                                    CommandSourceStack source = ctx.getSource();
                                    ServerPlayer player = EntityArgument.getPlayer(ctx, "player");

                                    // Unfreeze uses the same lookup as freeze, so a player with no
                                    // account gets the same refusal.
                                    BankSystem bank = BankSystem.get(player.level());
                                    BankAccount account = bank.getAccount(player.getUUID());

                                    if (account == null) {
                                        source.sendFailure(Component.literal("§c✖ У игрока нет банковского счета!"));
                                        return 0;
                                    }

                                    // Runs whether or not the account was frozen (an expired
                                    // freeze included), so both sides get the message either way.
                                    account.unfreeze();
                                    // As with freeze, the account is changed before the save flag
                                    // is set.
                                    bank.setDirty();

                                    // Unlike the freeze report, this success message passes true,
                                    // so it is also broadcast to other operators.
                                    source.sendSuccess(() -> Component.literal("§a✓ Счёт игрока §e" + player.getName().getString() + " §aразблокирован"), true);
                                    player.sendSystemMessage(Component.literal("§a✓ Администратор разблокировал ваш банковский счёт!"));

                                    // The admin name is taken from the source here, because
                                    // unfreeze keeps no admin name in the account.
                                    RussianMoneyMod.LOGGER.info("Админ {} разблокировал счёт игрока {}",
                                            source.getTextName(), player.getName().getString());
                                    return 1;
                                }))));
    }
}
