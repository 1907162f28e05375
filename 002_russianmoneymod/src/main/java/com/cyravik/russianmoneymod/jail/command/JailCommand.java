/*
 * Registers three Brigadier command trees on a dispatcher: an operator-only "jailadmin" tree for
 * cells, zone and point positions, sentences and escape statistics, plus "transferprisoner" and
 * "jailtime", which carry no permission requirement. Most executors resolve the calling player,
 * fetch the jail state with JailSystem.get on that player's level, hand the real work to it and
 * report the outcome in chat. The state is looked up again on every run rather than held in this
 * class. Every position passed on comes from the caller's current block position, so an admin
 * stands where a cell or point should go. Several subcommands also spawn particles around the
 * caller to mark what was just set.
 */
package com.cyravik.russianmoneymod.jail.command;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.PrisonConfig;
import com.cyravik.russianmoneymod.jail.data.JailSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class JailCommand {
    
    /**
     * The jailadmin tree is one chained builder, so the bracket nesting alone decides which
     * arguments each subcommand takes and at which node its executor is attached.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // requires(hasPermission(2)) on the root literal blocks and hides every jailadmin
        // subcommand for sources below permission level 2.
        dispatcher.register(Commands.literal("jailadmin")
            .requires(s -> s.hasPermission(2))
            // Создание камеры
            .then(Commands.literal("createcell")
                .then(Commands.argument("id", StringArgumentType.word())
                    .then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // getPlayerOrException throws a CommandSyntaxException when the source
                            // is not a player, such as the server console, so none of these
                            // executors can run from there.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            String id = StringArgumentType.getString(ctx, "id");
                            // id is a single word but name is greedy and takes the rest of the
                            // input with spaces, e.g. "createcell c1 Cell one" gives id c1 and
                            // name "Cell one".
                            String name = StringArgumentType.getString(ctx, "name");
                            
                            JailSystem jail = JailSystem.get(p.level());
                            // The cell is anchored at the admin's block position, and a false
                            // result from createCell selects the failure message.
                            if (jail.createCell(id, name, p.blockPosition())) {
                                // Passing true to sendSuccess also broadcasts the feedback to
                                // other operators and logs it, while the list and info subcommands
                                // pass false to keep output to the caller.
                                ctx.getSource().sendSuccess(
                                    () -> Component.literal("§a✓ Камера '" + name + "' создана!"), true);
                            } else {
                                ctx.getSource().sendFailure(
                                    Component.literal("§c✖ Не удалось создать камеру (возможно, уже существует или достигнут лимит)"));
                            }
                            // Returns 1 whether or not creation succeeded, so the command result
                            // does not show failure; only settime returns 0.
                            return 1;
                        }))))
            // Удаление камеры
            .then(Commands.literal("deletecell")
                .then(Commands.argument("id", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        String id = StringArgumentType.getString(ctx, "id");
                        
                        if (JailSystem.get(p.level()).deleteCell(id)) {
                            ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Камера удалена"), true);
                        } else {
                            ctx.getSource().sendFailure(Component.literal("§c✖ Камера не найдена"));
                        }
                        return 1;
                    })))
            // Список камер
            .then(Commands.literal("cells")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // The list text is built before the lambda, so the supplier given to
                    // sendSuccess just wraps a finished string.
                    String list = JailSystem.get(p.level()).getCellsList();
                    ctx.getSource().sendSuccess(() -> Component.literal(list), false);
                    return 1;
                }))
            // Установка зоны передачи
            .then(Commands.literal("settransferzone")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // Only the centre is stored here; the 10-block radius in the message is not
                    // passed from this code.
                    JailSystem.get(p.level()).setTransferZone(p.blockPosition());
                    ctx.getSource().sendSuccess(
                        () -> Component.literal("§a✓ Зона передачи установлена на вашей позиции (радиус 10 блоков)"), true);
                    
                    // Показываем частицы зоны
                    for (int x = -10; x <= 10; x += 2) {
                        for (int z = -10; z <= 10; z += 2) {
                            if (Math.abs(x) == 10 || Math.abs(z) == 10) {
                                // With a count of 0, vanilla treats the offset arguments as a
                                // motion direction scaled by speed, so each particle drifts upward
                                // instead of being scattered around the point.
                                p.serverLevel().sendParticles(ParticleTypes.END_ROD,
                                    p.getX() + x, p.getY() + 1, p.getZ() + z, 0, 0, 0.1, 0, 1.0);
                            }
                        }
                    }
                    return 1;
                }))
            // Установка точки выхода
            .then(Commands.literal("setreleasepoint")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    JailSystem.get(p.level()).setReleasePoint(p.blockPosition());
                    ctx.getSource().sendSuccess(
                        () -> Component.literal("§a✓ Точка выхода из тюрьмы установлена"), true);
                    
                    // Показываем частицы
                    for (int i = 0; i < 20; i++) {
                        p.serverLevel().sendParticles(ParticleTypes.HEART,
                            p.getX() + (Math.random() - 0.5) * 2,
                            p.getY() + 1 + Math.random() * 2,
                            p.getZ() + (Math.random() - 0.5) * 2,
                            0, 0, 0.1, 0, 1.0);
                    }
                    return 1;
                }))
            // Посадка в тюрьму
            .then(Commands.literal("jail")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("minutes", IntegerArgumentType.integer(1))
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // The executor sends no feedback of its own; the admin is passed
                                // along with the target so jailPlayer can report to both.
                                ServerPlayer admin = ctx.getSource().getPlayerOrException();
                                ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                                // integer(1) rejects sentences under one minute at parse time, so
                                // zero or negative minutes never reach jailPlayer from here.
                                int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                                String reason = StringArgumentType.getString(ctx, "reason");
                                
                                JailSystem.get(admin.level()).jailPlayer(admin, target, minutes, reason);
                                return 1;
                            }))
                        // Без указания причины
                        .executes(ctx -> {
                            // This second executes sits on the minutes node and handles input that
                            // ends after the minutes, passing null in place of a reason.
                            ServerPlayer admin = ctx.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            int minutes = IntegerArgumentType.getInteger(ctx, "minutes");
                            
                            JailSystem.get(admin.level()).jailPlayer(admin, target, minutes, null);
                            return 1;
                        }))))
            // Экстренное освобождение
            .then(Commands.literal("release")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer admin = ctx.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        
                        // The result goes only to the admin through sendSystemMessage, so unlike
                        // sendSuccess it is neither broadcast to other operators nor logged as
                        // command feedback.
                        if (JailSystem.get(admin.level()).releasePrisoner(target.getUUID(), true)) {
                            admin.sendSystemMessage(Component.literal(" §a✓ Игрок освобожден"));
                        } else {
                            admin.sendSystemMessage(Component.literal(" §c✖ Игрок не в тюрьме"));
                        }
                        return 1;
                    })))
            // Информация о камере
            .then(Commands.literal("cellinfo")
                .then(Commands.argument("id", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        String id = StringArgumentType.getString(ctx, "id");
                        
                        JailSystem jail = JailSystem.get(p.level());
                        // getCell returns null for an unknown id, which is the only failure
                        // reported here.
                        JailSystem.JailCell cell = jail.getCell(id);
                        if (cell != null) {
                            ctx.getSource().sendSuccess(() -> Component.literal(cell.getFormattedInfo()), false);
                        } else {
                            ctx.getSource().sendFailure(Component.literal("§c✖ Камера не найдена"));
                        }
                        return 1;
                    })))
            // Установка времени заключения
            .then(Commands.literal("settime")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("minutes", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer admin = ctx.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                            int newMinutes = IntegerArgumentType.getInteger(ctx, "minutes");
                            
                            JailSystem jail = JailSystem.get(admin.level());
                            
                            // Проверяем, в тюрьме ли игрок
                            if (!jail.isInJail(target.getUUID())) {
                                admin.sendSystemMessage(Component.literal(" §c✖ Игрок не в тюрьме!"));
                                return 0;
                            }
                            
                            // Получаем данные заключенного
                            JailSystem.Prisoner prisoner = jail.getPrisoner(target.getUUID());
                            if (prisoner == null) {
                                admin.sendSystemMessage(Component.literal(" §c✖ Ошибка получения данных!"));
                                return 0;
                            }
                            
                            // Сохраняем старое время
                            long oldMinutes = prisoner.getRemainingMinutes();
                            long timePassed = System.currentTimeMillis() - prisoner.jailedAt;
                            
                            // The new term counts from now rather than from jailedAt, so time
                            // already served is dropped; 60L makes the product long, since e.g.
                            // 40000 minutes times 60000 ms is 2.4 billion, past the int maximum.
                            long newReleaseTime = System.currentTimeMillis() + (newMinutes * 60L * 1000);
                            // The prisoner object from getPrisoner is changed in place, and the
                            // setDirty call that follows is what flags the jail data as changed.
                            prisoner.releaseTime = newReleaseTime;
                            
                            // Сохраняем изменения
                            jail.setDirty(); // setDirty
                            
                            // Обновляем данные игрока
                            target.getPersistentData().putLong("jail_time", prisoner.getRemainingSeconds());
                            
                            // Отправляем сообщение админу
                            admin.sendSystemMessage(Component.literal(""));
                            // The same three-line banner is sent to both admin and target; only
                            // the lines after it differ, with the admin also seeing the old term.
                            admin.sendSystemMessage(Component.literal("§e§l╔══════════════════════════╗"));
                            admin.sendSystemMessage(Component.literal("§e§l║     СРОК ИЗМЕНЕН         ║"));
                            admin.sendSystemMessage(Component.literal("§e§l╚══════════════════════════╝"));
                            admin.sendSystemMessage(Component.literal(" §fИгрок: §e" + target.getName().getString()));
                            admin.sendSystemMessage(Component.literal(" §fБыло: §7" + oldMinutes + " мин"));
                            admin.sendSystemMessage(Component.literal(" §fСтало: §a" + newMinutes + " мин"));
                            admin.sendSystemMessage(Component.literal(""));
                            
                            // Отправляем сообщение игроку
                            target.sendSystemMessage(Component.literal(""));
                            target.sendSystemMessage(Component.literal("§e§l╔══════════════════════════╗"));
                            target.sendSystemMessage(Component.literal("§e§l║     СРОК ИЗМЕНЕН         ║"));
                            target.sendSystemMessage(Component.literal("§e§l╚══════════════════════════╝"));
                            target.sendSystemMessage(Component.literal(" §fНовый срок: §e" + newMinutes + " мин"));
                            target.sendSystemMessage(Component.literal(""));
                            
                            // Логируем в консоль
                            RussianMoneyMod.LOGGER.info("Администратор {} изменил срок игроку {} с {} мин на {} мин",
                                admin.getName().getString(), target.getName().getString(),
                                oldMinutes, newMinutes);
                            
                            return 1;
                        }))))
            // Информация о заключенных
            .then(Commands.literal("prisoners")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    String list = JailSystem.get(p.level()).getPrisonersList();
                    ctx.getSource().sendSuccess(() -> Component.literal(list), false);
                    return 1;
                }))
            .then(Commands.literal("info")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        
                        // getPrisonerInfo returns null when the target is not jailed, and that
                        // null alone selects the failure message.
                        String info = JailSystem.get(p.level()).getPrisonerInfo(target.getUUID());
                        if (info != null) {
                            ctx.getSource().sendSuccess(() -> Component.literal(info), false);
                        } else {
                            ctx.getSource().sendFailure(Component.literal("§c✖ Игрок не в тюрьме"));
                        }
                        return 1;
                    })))
            // Установка точки побега
            .then(Commands.literal("setescapepoint")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    JailSystem.get(p.level()).setEscapePoint(p.blockPosition());
                    ctx.getSource().sendSuccess(
                        () -> Component.literal("§a✓ Точка побега установлена на вашей позиции"), true);
                    
                    // Показываем частицы
                    for (int i = 0; i < 30; i++) {
                        p.serverLevel().sendParticles(ParticleTypes.FIREWORK,
                            p.getX() + (Math.random() - 0.5) * 3,
                            p.getY() + 1 + Math.random() * 2,
                            p.getZ() + (Math.random() - 0.5) * 3,
                            0, 0, 0.1, 0, 1.0);
                    }
                    return 1;
                }))
                
            // сброс статистики побегов
            .then(Commands.literal("resetescapestats")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        ServerPlayer admin = ctx.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        
                        // Сброс статистики
                        PrisonConfig.get(admin.level()).resetPlayerStats(target.getUUID());
                        admin.sendSystemMessage(Component.literal("§a✓ Статистика побегов игрока " + 
                            target.getName().getString() + " сброшена"));
                        return 1;
                    }))));
            
            // This literal has no requires clause, so any player can invoke it; the node itself
            // applies no permission check and passes the caller to transferPrisoner as the
            // officer.
            dispatcher.register(Commands.literal("transferprisoner")
            .then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> {
                    ServerPlayer officer = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    JailSystem.get(officer.level()).transferPrisoner(officer, target);
                    return 1;
                })));
        
        // jailtime takes no arguments and no permission level, so every player can check their own
        // sentence with the same text that jailadmin info shows.
        dispatcher.register(Commands.literal("jailtime")
            .executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                JailSystem jail = JailSystem.get(p.level());
                
                // isInJail is checked first so getPrisonerInfo is asked only about a jailed
                // player, and a free player gets a success line rather than a failure.
                if (jail.isInJail(p.getUUID())) {
                    String info = jail.getPrisonerInfo(p.getUUID());
                    ctx.getSource().sendSuccess(() -> Component.literal(info), false);
                } else {
                    ctx.getSource().sendSuccess(
                        () -> Component.literal("§a✓ Вы не в тюрьме"), false);
                }
                return 1;
            }));
    }
}
