package com.cyravik.russianmoneymod.bank.command;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.bank.item.BankCardItem;
import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.items.ModItems;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Player bank commands: /createaccount, /issuecard (the two the card tooltip names), and /bank with
 * pay and top.
 *
 * Must be registered before the admin commands that also start with "bank". Brigadier merges
 * nodes of the same name and keeps the requirement of the first one, so the root stays open to
 * everyone while givemoney, take, freeze and unfreeze keep their own operator checks.
 */
public class BankCommand {

    /**
     * How many players /bank top lists.
     */
    private static final int TOP_LIMIT = 10;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // /createaccount — открыть банковский счёт
        dispatcher.register(Commands.literal("createaccount")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    BankSystem bank = BankSystem.get(player.level());

                    // One account per player: a second call only reminds of the existing number.
                    if (bank.hasAccount(player.getUUID())) {
                        BankAccount existing = bank.getAccount(player.getUUID());
                        player.sendSystemMessage(Component.literal("§c✖ У вас уже есть счёт: §e" + existing.getAccountNumber()));
                        player.sendSystemMessage(Component.literal("§7Получить карту: §a/issuecard"));
                        return 0;
                    }

                    // getOrCreateAccount marks the bank dirty itself, so the new account is saved.
                    BankAccount account = bank.getOrCreateAccount(player.getUUID());

                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("§a§l╔══════════════════════════╗"));
                    player.sendSystemMessage(Component.literal("§a§l║       СЧЁТ ОТКРЫТ!       ║"));
                    player.sendSystemMessage(Component.literal("§a§l╚══════════════════════════╝"));
                    player.sendSystemMessage(Component.literal(" §fНомер счёта: §e" + account.getAccountNumber()));
                    player.sendSystemMessage(Component.literal(" §fБаланс: §a0₽"));
                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal(" §fПолучите карту: §a/issuecard"));
                    player.sendSystemMessage(Component.literal(""));
                    return 1;
                }));

        // /issuecard — выпустить банковскую карту к своему счёту
        dispatcher.register(Commands.literal("issuecard")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    BankSystem bank = BankSystem.get(player.level());
                    BankAccount account = bank.getAccount(player.getUUID());

                    // A card is only issued to an existing account; it is never created here.
                    if (account == null) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет банковского счета!"));
                        player.sendSystemMessage(Component.literal("§7Сначала создайте счёт: §a/createaccount"));
                        return 0;
                    }

                    // The owner UUID is what the card and the ATM check; the account id is kept on
                    // the card as well. Both setters also set the card's validity flag.
                    ItemStack card = new ItemStack(ModItems.BANK_CARD.get());
                    BankCardItem.setOwner(card, player.getUUID());
                    BankCardItem.setAccountId(card, account.getAccountId().toString());

                    // A full inventory must not lose the card, so it is dropped at the player.
                    if (!player.getInventory().add(card)) {
                        player.drop(card, false);
                    }

                    player.sendSystemMessage(Component.literal("§a✓ Банковская карта выдана!"));
                    player.sendSystemMessage(Component.literal("§7Счёт: §e" + account.getAccountNumber()));
                    return 1;
                }));

        // /bank — баланс и номер счёта, /bank pay, /bank top
        dispatcher.register(Commands.literal("bank")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    BankAccount account = BankSystem.get(player.level()).getAccount(player.getUUID());

                    if (account == null) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет банковского счета!"));
                        player.sendSystemMessage(Component.literal("§7Создайте счёт: §a/createaccount"));
                        return 0;
                    }

                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("§6§l╔══════════════════════════╗"));
                    player.sendSystemMessage(Component.literal("§6§l║     БАНКОВСКИЙ СЧЁТ      ║"));
                    player.sendSystemMessage(Component.literal("§6§l╚══════════════════════════╝"));
                    player.sendSystemMessage(Component.literal(" §fНомер счёта: §e" + account.getAccountNumber()));
                    player.sendSystemMessage(Component.literal(String.format(" §fБаланс: §a%,d₽", account.getBalance())));

                    // getFrozenInfo is null unless a freeze is still running; it is several lines
                    // joined with \n, sent one by one as the ATM does.
                    String frozenInfo = account.getFrozenInfo();
                    if (frozenInfo != null) {
                        player.sendSystemMessage(Component.literal(""));
                        for (String line : frozenInfo.split("\n")) {
                            player.sendSystemMessage(Component.literal(" " + line));
                        }
                    }
                    player.sendSystemMessage(Component.literal(""));
                    return 1;
                })

                // /bank pay <player> <amount> — перевод со счёта на счёт
                .then(Commands.literal("pay")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                            int amount = IntegerArgumentType.getInteger(ctx, "amount");

                                            if (target.getUUID().equals(player.getUUID())) {
                                                player.sendSystemMessage(Component.literal("§c✖ Нельзя перевести деньги самому себе!"));
                                                return 0;
                                            }

                                            BankAccount from = BankSystem.get(player.level()).getAccount(player.getUUID());
                                            // transferMoney refuses a frozen sender without a word,
                                            // so the freeze is reported here first.
                                            if (from != null && from.isFrozen()) {
                                                player.sendSystemMessage(Component.literal("§c✖ Ваш счёт заблокирован!"));
                                                for (String line : from.getFrozenInfo().split("\n")) {
                                                    player.sendSystemMessage(Component.literal(line));
                                                }
                                                return 0;
                                            }

                                            // transferMoney tells the sender itself about a missing
                                            // account or a short balance, and opens an account for a
                                            // recipient who has none.
                                            if (!EconomyUtils.transferBank(player, target, amount)) {
                                                // The money is back on the sender's account by now, so
                                                // a balance that still covers the amount means the
                                                // recipient's side refused (frozen account), which
                                                // transferMoney does not report.
                                                if (from != null && from.getBalance() >= amount) {
                                                    player.sendSystemMessage(Component.literal("§c✖ Перевод не выполнен: счёт получателя недоступен"));
                                                }
                                                return 0;
                                            }

                                            player.sendSystemMessage(Component.literal(String.format(
                                                    "§a✓ Переведено §6%,d₽ §aигроку §e%s", amount, target.getName().getString())));
                                            player.sendSystemMessage(Component.literal(String.format(
                                                    "§7Баланс: §a%,d₽", from.getBalance())));
                                            target.sendSystemMessage(Component.literal(String.format(
                                                    "§a+%,d₽ §fна ваш счёт от §e%s", amount, player.getName().getString())));
                                            return 1;
                                        }))))

                // /bank top — самые богатые по балансу счёта
                .then(Commands.literal("top")
                        .executes(ctx -> {
                            // The source's level is used, so the list also works from the console.
                            BankSystem bank = BankSystem.get(ctx.getSource().getLevel());
                            List<Map.Entry<UUID, Long>> top = bank.getTopPlayers(TOP_LIMIT);

                            if (top.isEmpty()) {
                                ctx.getSource().sendSuccess(() -> Component.literal("§7Банковских счетов пока нет"), false);
                                return 1;
                            }

                            StringBuilder sb = new StringBuilder();
                            sb.append("§6§l╔══════════════════════════╗\n");
                            sb.append("§6§l║      ТОП БОГАЧЕЙ         ║\n");
                            sb.append("§6§l╚══════════════════════════╝\n");
                            int place = 1;
                            for (Map.Entry<UUID, Long> entry : top) {
                                // Offline players are named from the profile cache, or "Неизвестно".
                                sb.append(String.format(" §e%d. §f%s §7— §a%,d₽\n",
                                        place, bank.getPlayerName(entry.getKey()), entry.getValue()));
                                place++;
                            }
                            ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                            return 1;
                        })));
    }
}
