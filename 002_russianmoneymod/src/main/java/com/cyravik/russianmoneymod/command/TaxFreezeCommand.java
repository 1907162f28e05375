package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.bank.BankAccount;
import com.cyravik.russianmoneymod.bank.BankSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashSet;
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
 * m_6761_(2) holds, while taxfreeze and taxunfreeze pass only for UUIDs in taxInspectors.
 */
public class TaxFreezeCommand {
    
    // Хранилище для назначенных налоговых инспекторов
    private static final Set<UUID> taxInspectors = new HashSet<>();
    
    /**
     * Call once per dispatcher. The requires predicates read taxInspectors whenever a source is
     * checked, so changes to the set take effect without registering again.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        
        // /givetax <player> — назначить налоговым инспектором (только OP)
        dispatcher.register(Commands.m_82127_("givetax")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> {
                    ServerPlayer admin = context.getSource().m_81375_();
                    ServerPlayer player = EntityArgument.m_91474_(context, "player");
                    
                    // Добавляем в список налоговых инспекторов
                    taxInspectors.add(player.m_20148_());
                    
                    admin.m_213846_(Component.m_237113_("§a✓ Игрок §e" + player.m_7755_().getString() + " §aполучил доступ к налоговой блокировке!"));
                    
                    // Красивое сообщение для нового инспектора
                    player.m_213846_(Component.m_237113_(""));
                    player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2551     \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410      \u2551"));
                    player.m_213846_(Component.m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.m_213846_(Component.m_237113_(" §fВы получили доступ к блокировке счетов!"));
                    player.m_213846_(Component.m_237113_(" §fКоманды:"));
                    player.m_213846_(Component.m_237113_("   §e/taxfreeze <игрок> <причина>"));
                    player.m_213846_(Component.m_237113_("   §e/taxunfreeze <игрок>"));
                    player.m_213846_(Component.m_237113_(" §fСрок блокировки: §c2 часа"));
                    player.m_213846_(Component.m_237113_(""));
                    
                    return 1;
                })));
        
        // /taxfreeze <player> <reason> — заблокировать счёт (только налоговики)
        dispatcher.register(Commands.m_82127_("taxfreeze")
            .requires(source -> {
                // Returning false on null comes before the UUID lookup, so such sources get no
                // NullPointerException and never see the command.
                if (source.m_230896_() == null) return false;
                return taxInspectors.contains(source.m_230896_().m_20148_());
            })
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .then(Commands.m_82129_("reason", StringArgumentType.greedyString())
                    .executes(context -> {
                        ServerPlayer taxman = context.getSource().m_81375_();
                        ServerPlayer player = EntityArgument.m_91474_(context, "player");
                        // greedyString takes the rest of the input, spaces included, so the reason
                        // must stay the last argument.
                        String reason = StringArgumentType.getString(context, "reason");
                        
                        // The bank is resolved from the target's m_9236_, not the caller's.
                        BankSystem bank = BankSystem.get(player.m_9236_());
                        BankAccount account = bank.getAccount(player.m_20148_());
                        
                        // Without an account the command returns 0, freezes nothing and tells only
                        // the caller.
                        if (account == null) {
                            taxman.m_213846_(Component.m_237113_("§c✖ У игрока нет банковского счета!"));
                            return 0;
                        }
                        
                        // The literal 2 is repeated as text in the duration lines sent to
                        // inspectors and to the frozen player. Change them together.
                        account.freeze("§6НАЛОГОВАЯ", 2, reason);
                        // m_77762_ runs only after a successful freeze, because the no-account
                        // path has already returned.
                        bank.m_77762_();
                        
                        taxman.m_213846_(Component.m_237113_(""));
                        taxman.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                        taxman.m_213846_(Component.m_237113_("\u00a76\u00a7l\u2551     \u0421\u0427\u0401\u0422 \u0417\u0410\u0411\u041b\u041e\u041a\u0418\u0420\u041e\u0412\u0410\u041d     \u2551"));
                        taxman.m_213846_(Component.m_237113_("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                        taxman.m_213846_(Component.m_237113_(" §fИгрок: §e" + player.m_7755_().getString()));
                        taxman.m_213846_(Component.m_237113_(" §fСрок: §c2 часа"));
                        taxman.m_213846_(Component.m_237113_(" §fПричина: §7" + reason));
                        taxman.m_213846_(Component.m_237113_(""));
                        
                        // Сообщение игроку
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u2551     \u0424\u0415\u0414\u0415\u0420\u0410\u041b\u042c\u041d\u0410\u042f \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410   \u2551"));
                        player.m_213846_(Component.m_237113_("\u00a7c\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                        player.m_213846_(Component.m_237113_(" §fУважаемый налогоплательщик!"));
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_(" §fВаш банковский счёт §cЗАБЛОКИРОВАН §fна §c2 часа"));
                        player.m_213846_(Component.m_237113_(" §fв связи с выявленными нарушениями:"));
                        player.m_213846_(Component.m_237113_(" §7" + reason));
                        player.m_213846_(Component.m_237113_(""));
                        player.m_213846_(Component.m_237113_(" §c⚠ Любые банковские операции временно недоступны! ⚠"));
                        player.m_213846_(Component.m_237113_(""));
                        
                        return 1;
                    }))));
        
        // /taxunfreeze <player> — разблокировать (только налоговики)
        dispatcher.register(Commands.m_82127_("taxunfreeze")
            .requires(source -> {
                if (source.m_230896_() == null) return false;
                return taxInspectors.contains(source.m_230896_().m_20148_());
            })
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> {
                    ServerPlayer taxman = context.getSource().m_81375_();
                    ServerPlayer player = EntityArgument.m_91474_(context, "player");
                    
                    BankSystem bank = BankSystem.get(player.m_9236_());
                    BankAccount account = bank.getAccount(player.m_20148_());
                    
                    if (account == null) {
                        taxman.m_213846_(Component.m_237113_("§c✖ У игрока нет банковского счета!"));
                        return 0;
                    }
                    
                    // Runs whether or not the account was frozen, so both players get the success
                    // message either way.
                    account.unfreeze();
                    bank.m_77762_();
                    
                    taxman.m_213846_(Component.m_237113_("§a✓ Счёт игрока §e" + player.m_7755_().getString() + " §aразблокирован"));
                    player.m_213846_(Component.m_237113_("§a✓ ФНС разблокировала ваш банковский счёт!"));
                    
                    return 1;
                })));
        
        // /removetax <player> — снять должность налогового инспектора (только OP)
        dispatcher.register(Commands.m_82127_("removetax")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(context -> {
                    ServerPlayer admin = context.getSource().m_81375_();
                    ServerPlayer player = EntityArgument.m_91474_(context, "player");
                    
                    // remove returns true only when the UUID was present. Both branches return 1.
                    // Freezes applied earlier by this inspector stay in place.
                    if (taxInspectors.remove(player.m_20148_())) {
                        admin.m_213846_(Component.m_237113_("§a✓ Игрок §e" + player.m_7755_().getString() + " §aудалён из налоговой"));
                        player.m_213846_(Component.m_237113_("§c✖ Вы больше не сотрудник налоговой"));
                    } else {
                        admin.m_213846_(Component.m_237113_("§c✖ Игрок не является сотрудником налоговой"));
                    }
                    
                    return 1;
                })));
        
        // /taxlist — список налоговых инспекторов (только OP)
        dispatcher.register(Commands.m_82127_("taxlist")
            .requires(source -> source.m_6761_(2))
            .executes(context -> {
                // Lines are joined with \n into one message. HashSet iteration gives no fixed
                // order, so the list order can vary between calls.
                StringBuilder sb = new StringBuilder();
                sb.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
                sb.append("\u00a76\u00a7l\u2551     \u041d\u0410\u041b\u041e\u0413\u041e\u0412\u0410\u042f \u0421\u041b\u0423\u0416\u0411\u0410     \u2551\n");
                sb.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
                
                if (taxInspectors.isEmpty()) {
                    sb.append("§7Налоговых инспекторов нет\n");
                } else {
                    for (UUID uuid : taxInspectors) {
                        // A null result still adds a line with the offline label, so every UUID in
                        // the set gets exactly one entry.
                        Player player = context.getSource().m_81377_().m_6846_().m_11259_(uuid);
                        if (player != null) {
                            sb.append("§f• §e").append(player.m_7755_().getString()).append("\n");
                        } else {
                            sb.append("§f• §7Офлайн игрок\n");
                        }
                    }
                }
                
                context.getSource().m_288197_(() -> Component.m_237113_(sb.toString()), false);
                return 1;
            }));
    }
}
