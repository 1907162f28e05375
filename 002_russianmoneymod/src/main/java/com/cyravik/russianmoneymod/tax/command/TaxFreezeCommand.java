/*
 * Wires up tax-inspector commands on a Brigadier dispatcher. Operators at permission level 2
 * grant, revoke and list inspector status, and inspectors freeze or unfreeze another player's bank
 * account. Inspector UUIDs live in the TaxInspectorManager looked up from the calling source's
 * level. Accounts are read from the BankSystem of the target player's level and marked dirty after
 * each change. A player must be granted through givetax before the freeze commands' requires
 * checks let them through, and each executor returns 1 on success and 0 when the target has no
 * account.
 */
package com.cyravik.russianmoneymod.tax.command;

import com.cyravik.russianmoneymod.bank.data.BankAccount;
import com.cyravik.russianmoneymod.bank.data.BankSystem;
import com.cyravik.russianmoneymod.tax.data.TaxInspectorManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Registers five commands around one shared set: givetax, removetax and taxlist pass only when
 * hasPermission(2) holds, while taxfreeze and taxunfreeze pass only for UUIDs in the
 * TaxInspectorManager of the source's level.
 */
public class TaxFreezeCommand {
    
    /**
     * Call once per dispatcher. The requires predicates read TaxInspectorManager whenever a source
     * is checked, so changes to the set take effect without registering again.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        
        // /givetax <player> — назначить налоговым инспектором (только OP)
        dispatcher.register(Commands.literal("givetax")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> {
                    // getPlayerOrException throws a command exception when the source is not a
                    // player, so this executor completes only for a player caller even though the
                    // permission check alone does not require one.
                    ServerPlayer admin = context.getSource().getPlayerOrException();
                    // Resolving the target throws if the selector does not match exactly one
                    // online player, so the inspector set is never touched in that case.
                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                    
                    // Добавляем в список налоговых инспекторов
                    TaxInspectorManager.get(context.getSource().getLevel()).addInspector(player.getUUID());
                    
                    // The add result is ignored, so a repeat grant for someone already listed
                    // still reaches these confirmation messages.
                    admin.sendSystemMessage(Component.literal("§a✓ Игрок §e" + player.getName().getString() + " §aполучил доступ к налоговой блокировке!"));
                    
                    // Красивое сообщение для нового инспектора
                    player.sendSystemMessage(Component.literal(""));
                    // Each line of the notice goes out as its own system message, so the sequence
                    // from the blank line to the trailing blank one arrives as consecutive chat
                    // lines, sent only to the new inspector.
                    player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2551     \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410      \u2551"));
                    player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.sendSystemMessage(Component.literal(" §fВы получили доступ к блокировке счетов!"));
                    player.sendSystemMessage(Component.literal(" §fКоманды:"));
                    player.sendSystemMessage(Component.literal("   §e/taxfreeze <игрок> <причина>"));
                    player.sendSystemMessage(Component.literal("   §e/taxunfreeze <игрок>"));
                    // This figure is plain text and is not read from anything, so it must be kept
                    // in step with the duration argument that taxfreeze passes to freeze.
                    player.sendSystemMessage(Component.literal(" §fСрок блокировки: §c2 часа"));
                    player.sendSystemMessage(Component.literal(""));
                    
                    // Returns 1 as the success count whether or not the player was already an
                    // inspector.
                    return 1;
                })));
        
        // /taxfreeze <player> <reason> — заблокировать счёт (только налоговики)
        dispatcher.register(Commands.literal("taxfreeze")
            .requires(source -> {
                // Sources without a player fail here, before getPlayer().getUUID() could be called
                // on null; a false result also hides the command from that source.
                if (source.getPlayer() == null) return false;
                // The lookup uses the caller's level, so inspector status is checked against the
                // set stored for the level where the command is run.
                return TaxInspectorManager.get(source.getLevel()).isInspector(source.getPlayer().getUUID());
            })
            .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("reason", StringArgumentType.greedyString())
                    .executes(context -> {
                        ServerPlayer taxman = context.getSource().getPlayerOrException();
                        ServerPlayer player = EntityArgument.getPlayer(context, "player");
                        // The greedy string takes everything after the player argument, spaces
                        // included, so a multi-word reason arrives as one value.
                        String reason = StringArgumentType.getString(context, "reason");
                        
                        // The bank is resolved from the target's level, not the caller's.
                        BankSystem bank = BankSystem.get(player.level());
                        BankAccount account = bank.getAccount(player.getUUID());
                        
                        // The null check guards the freeze call; on null only the caller gets an
                        // error and the command returns 0, which Brigadier reports as zero
                        // successes.
                        if (account == null) {
                            taxman.sendSystemMessage(Component.literal("§c✖ У игрока нет банковского счета!"));
                            return 0;
                        }
                        
                        // The arguments are a label, the duration 2 and the inspector's reason;
                        // what 2 measures is set inside BankAccount.freeze, while the messages
                        // below state it as text, so changing it means editing those strings too.
                        account.freeze("§6НАЛОГОВАЯ", 2, reason);
                        // setDirty runs only after a successful freeze, because the no-account
                        // path has already returned.
                        bank.setDirty();
                        
                        // The inspector gets a summary with the target's name, duration and
                        // reason, then the target gets its own notice; both are sent only after
                        // the account has been frozen and marked dirty.
                        taxman.sendSystemMessage(Component.literal(""));
                        taxman.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                        taxman.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2551     \u0421\u0427\u0401\u0422 \u0417\u0410\u0411\u041b\u041e\u041a\u0418\u0420\u041e\u0412\u0410\u041d     \u2551"));
                        taxman.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                        taxman.sendSystemMessage(Component.literal(" §fИгрок: §e" + player.getName().getString()));
                        taxman.sendSystemMessage(Component.literal(" §fСрок: §c2 часа"));
                        taxman.sendSystemMessage(Component.literal(" §fПричина: §7" + reason));
                        taxman.sendSystemMessage(Component.literal(""));
                        
                        // Сообщение игроку
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u2551     \u0424\u0415\u0414\u0415\u0420\u0410\u041b\u042c\u041d\u0410\u042f \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410   \u2551"));
                        player.sendSystemMessage(Component.literal("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                        player.sendSystemMessage(Component.literal(" §fУважаемый налогоплательщик!"));
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal(" §fВаш банковский счёт §cЗАБЛОКИРОВАН §fна §c2 часа"));
                        player.sendSystemMessage(Component.literal(" §fв связи с выявленными нарушениями:"));
                        player.sendSystemMessage(Component.literal(" §7" + reason));
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal(" §c⚠ Любые банковские операции временно недоступны! ⚠"));
                        player.sendSystemMessage(Component.literal(""));
                        
                        // Returns 1 once both messages are sent; a failed player lookup throws
                        // earlier and never reaches this.
                        return 1;
                    }))));
        
        // /taxunfreeze <player> — разблокировать (только налоговики)
        dispatcher.register(Commands.literal("taxunfreeze")
            .requires(source -> {
                if (source.getPlayer() == null) return false;
                // Same gate as taxfreeze, written out again rather than shared, so a change to who
                // may freeze or unfreeze must be made in both lambdas.
                return TaxInspectorManager.get(source.getLevel()).isInspector(source.getPlayer().getUUID());
            })
            .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> {
                    ServerPlayer taxman = context.getSource().getPlayerOrException();
                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                    
                    // As in taxfreeze, the bank comes from the target's level, not the caller's.
                    BankSystem bank = BankSystem.get(player.level());
                    BankAccount account = bank.getAccount(player.getUUID());
                    
                    if (account == null) {
                        taxman.sendSystemMessage(Component.literal("§c✖ У игрока нет банковского счета!"));
                        return 0;
                    }
                    
                    // unfreeze is called without checking whether the account is frozen, and
                    // setDirty follows unconditionally, so running this on an unfrozen account
                    // still returns 1 and still marks the data for saving.
                    account.unfreeze();
                    bank.setDirty();
                    
                    taxman.sendSystemMessage(Component.literal("§a✓ Счёт игрока §e" + player.getName().getString() + " §aразблокирован"));
                    player.sendSystemMessage(Component.literal("§a✓ ФНС разблокировала ваш банковский счёт!"));
                    
                    return 1;
                })));
        
        // /removetax <player> — снять должность налогового инспектора (только OP)
        dispatcher.register(Commands.literal("removetax")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(context -> {
                    ServerPlayer admin = context.getSource().getPlayerOrException();
                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                    
                    // removeInspector's boolean selects the messages: true sends a confirmation to
                    // both sides, false tells only the admin that the player was not listed.
                    if (TaxInspectorManager.get(context.getSource().getLevel()).removeInspector(player.getUUID())) {
                        admin.sendSystemMessage(Component.literal("§a✓ Игрок §e" + player.getName().getString() + " §aудалён из налоговой"));
                        player.sendSystemMessage(Component.literal("§c✖ Вы больше не сотрудник налоговой"));
                    } else {
                        admin.sendSystemMessage(Component.literal("§c✖ Игрок не является сотрудником налоговой"));
                    }
                    
                    // Returns 1 in both branches, so the result does not distinguish a removal
                    // from a no-op.
                    return 1;
                })));
        
        // /taxlist — список налоговых инспекторов (только OP)
        dispatcher.register(Commands.literal("taxlist")
            .requires(source -> source.hasPermission(2))
            .executes(context -> {
                // The whole list is built into one string with newline separators and sent as a
                // single component rather than one message per line.
                StringBuilder sb = new StringBuilder();
                sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
                sb.append("\u00a76\u00a7l\u2551     \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410     \u2551\n");
                sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
                
                // Хранилище для назначенных налоговых инспекторов
                Set<UUID> taxInspectors = TaxInspectorManager.get(context.getSource().getLevel()).getInspectors();
                // An empty set yields the header plus a single placeholder line.
                if (taxInspectors.isEmpty()) {
                    sb.append("§7Налоговых инспекторов нет\n");
                } else {
                    for (UUID uuid : taxInspectors) {
                        // getPlayer(uuid) returns null for players not currently connected, so
                        // offline inspectors appear as a generic entry without a name; entries
                        // follow the set's iteration order.
                        Player player = context.getSource().getServer().getPlayerList().getPlayer(uuid);
                        if (player != null) {
                            sb.append("§f• §e").append(player.getName().getString()).append("\n");
                        } else {
                            sb.append("§f• §7Офлайн игрок\n");
                        }
                    }
                }
                
                // sendSuccess takes a supplier and false, so the list goes only to this source and
                // is not broadcast to other operators; unlike the other commands, this one never
                // asks for a player source.
                context.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                return 1;
            }));
    }
}
