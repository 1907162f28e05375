/*
 * Registers two faction command trees. The faction root is operator-gated and lets an operator
 * create, delete, invite to, kick from, set the salary of, list, inspect and pay factions. The f
 * root is open and lets a player join, leave or view their own faction. Every handler resolves
 * FactionSystem from the executing player's level and delegates to it. Create, invite, kick, join
 * and leave print nothing here, so any message for them comes from FactionSystem.
 */
package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.faction.FactionSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class FactionCommand {
    
    /**
     * Call once with the server's dispatcher; faction and f are separate literals, so their trees
     * don't overlap.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Административные команды
        dispatcher.register(
            Commands.m_82127_("faction")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("create")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("salary", IntegerArgumentType.integer(0))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                String name = StringArgumentType.getString(ctx, "name");
                                int salary = IntegerArgumentType.getInteger(ctx, "salary");
                                
                                // The executing player is passed along with the name and salary,
                                // so createFaction can act on or message the creator itself.
                                FactionSystem.get(p.m_9236_()).createFaction(name, salary, p);
                                return 1;
                            }))))
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String name = StringArgumentType.getString(ctx, "name");
                            
                            // Feedback appears only when deleteFaction returns true. A false
                            // result prints nothing here, and the handler still returns 1.
                            if (FactionSystem.get(p.m_9236_()).deleteFaction(name)) {
                                ctx.getSource().m_288197_(() -> 
                                    Component.m_237113_("§a✓ Фракция удалена"), true);
                            }
                            return 1;
                        })))
                .then(Commands.m_82127_("invite")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                String faction = StringArgumentType.getString(ctx, "faction");
                                
                                // The argument order differs from the command syntax. The typed
                                // order is player then faction, but invitePlayer takes the issuer,
                                // the faction name, then the target.
                                FactionSystem.get(p.m_9236_()).invitePlayer(p, faction, target);
                                return 1;
                            }))))
                .then(Commands.m_82127_("kick")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                String faction = StringArgumentType.getString(ctx, "faction");
                                
                                // Same argument order as invite: issuer, faction name, target.
                                FactionSystem.get(p.m_9236_()).kickPlayer(p, faction, target);
                                return 1;
                            }))))
                .then(Commands.m_82127_("setsalary")
                    .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .then(Commands.m_82129_("salary", IntegerArgumentType.integer(0))
                            .executes(ctx -> {
                                ServerPlayer p = ctx.getSource().m_81375_();
                                String faction = StringArgumentType.getString(ctx, "faction");
                                int salary = IntegerArgumentType.getInteger(ctx, "salary");
                                
                                // As with delete, the confirmation is sent only when setSalary
                                // returns true, for example when the faction exists.
                                if (FactionSystem.get(p.m_9236_()).setSalary(faction, salary)) {
                                    ctx.getSource().m_288197_(() -> 
                                        Component.m_237113_("§a✓ Зарплата установлена"), true);
                                }
                                return 1;
                            }))))
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // Even this read-only listing needs a player source, because the level
                        // passed to FactionSystem.get comes from the executing player. The text is
                        // computed before the supplier is built.
                        String list = FactionSystem.get(p.m_9236_()).getFactionsList();
                        ctx.getSource().m_288197_(() -> Component.m_237113_(list), false);
                        return 1;
                    }))
                .then(Commands.m_82127_("info")
                    .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String faction = StringArgumentType.getString(ctx, "faction");
                            // What is shown for an unknown faction name is decided by
                            // getFactionInfo; this handler sends back whatever string it returns.
                            String info = FactionSystem.get(p.m_9236_()).getFactionInfo(faction);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(info), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("paysalaries")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // paySalaries returns the number of players paid, which goes into the
                        // message. A count of 0 still prints the success line.
                        int count = FactionSystem.get(p.m_9236_()).paySalaries();
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Выплачено зарплат " + count + " игрокам"), true);
                        return 1;
                    }))
        );
        
        // Пользовательские команды
        dispatcher.register(
            Commands.m_82127_("f")
                .then(Commands.m_82127_("join")
                    .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String faction = StringArgumentType.getString(ctx, "faction");
                            // Only the player and the faction name are passed; any invite or
                            // membership rule is enforced inside joinFaction.
                            FactionSystem.get(p.m_9236_()).joinFaction(p, faction);
                            return 1;
                        })))
                .then(Commands.m_82127_("leave")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // leaveFaction gets only the player, so FactionSystem must itself find
                        // which faction holds them.
                        FactionSystem.get(p.m_9236_()).leaveFaction(p);
                        return 1;
                    }))
                .then(Commands.m_82127_("my")
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // getMyFaction builds the text for this player's faction, and it is sent
                        // back to the source.
                        String info = FactionSystem.get(p.m_9236_()).getMyFaction(p);
                        ctx.getSource().m_288197_(() -> Component.m_237113_(info), false);
                        return 1;
                    }))
        );
    }
}
