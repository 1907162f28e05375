/*
 * Registers eight Brigadier chat commands for a taxi job. Five admin commands build and inspect
 * routes, and three player commands start, finish or drop a trip. Every handler fetches the
 * TaxiManager for the level and works only through it, so routes and active trips are held there,
 * not in this class. Admin commands need permission level 2 and return 1 even when the manager
 * refuses, while player commands return 0 when a precondition fails. A trip has to be started with
 * taxitake before taxiend or taxicancel can act, and taxiend pays the bank account before it
 * discards the trip.
 */
package com.cyravik.russianmoneymod.jobs.command;

import com.cyravik.russianmoneymod.core.util.EconomyUtils;
import com.cyravik.russianmoneymod.jobs.data.TaxiManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class TaxiCommand {

    /**
     * Each handler is a lambda that keeps no state between calls and reads everything fresh from
     * TaxiManager. § sequences in the texts are Minecraft formatting codes, for example §a green,
     * §c red, §e yellow, §7 gray and §l bold.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // /taxiroute <name> — создать маршрут (только для администраторов)
        dispatcher.register(Commands.literal("taxiroute")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> {
                            // getPlayerOrException throws a command error when the source is the
                            // console or a command block, so route creation needs a player even
                            // though only the name is used.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String name = StringArgumentType.getString(ctx, "name");
                            TaxiManager tm = TaxiManager.get(player.level());
                            // createRoute returns false for a name that already exists. The word()
                            // argument limits names to one token without spaces.
                            if (tm.createRoute(name)) {
                                // Passing true as the second argument also sends the feedback to
                                // other operators and to the server log.
                                ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Маршрут '" + name + "' создан!"), true);
                            } else {
                                ctx.getSource().sendFailure(Component.literal("§c✖ Маршрут с таким именем уже существует"));
                            }
                            return 1;
                        })));

        // /taxiaddpoint <route> <name> — добавить точку на маршрут (только для администраторов)
        dispatcher.register(Commands.literal("taxiaddpoint")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("route", StringArgumentType.word())
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String routeName = StringArgumentType.getString(ctx, "route");
                                    String pointName = StringArgumentType.getString(ctx, "name");
                                    TaxiManager tm = TaxiManager.get(player.level());
                                    // The point is stored at the admin's current block position,
                                    // so the admin has to stand on the spot first. A false result
                                    // is reported as a route that was not found.
                                    if (tm.addPoint(routeName, player.blockPosition(), pointName)) {
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§a✓ Точка '" + pointName + "' добавлена в маршрут '" + routeName + "'"), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("§c✖ Маршрут не найден"));
                                    }
                                    return 1;
                                }))));

        // /taxiremovepoint <route> <index> — удалить точку (только для администраторов)
        dispatcher.register(Commands.literal("taxiremovepoint")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("route", StringArgumentType.word())
                        .then(Commands.argument("index", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    // The integer(0) argument makes the parser reject negative
                                    // indexes before this handler runs. An index past the end is
                                    // left to removePoint, and its false result only shows one
                                    // generic error.
                                    String routeName = StringArgumentType.getString(ctx, "route");
                                    int index = IntegerArgumentType.getInteger(ctx, "index");
                                    // This uses the source's level instead of a player's, so
                                    // removing points, listing routes and deleting routes also
                                    // work from the console.
                                    TaxiManager tm = TaxiManager.get(ctx.getSource().getLevel());
                                    if (tm.removePoint(routeName, index)) {
                                        ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Точка " + index + " удалена"), true);
                                    } else {
                                        ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка удаления"));
                                    }
                                    return 1;
                                }))));

        // /taxiroutes — список маршрутов (только для администраторов)
        dispatcher.register(Commands.literal("taxiroutes")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    TaxiManager tm = TaxiManager.get(ctx.getSource().getLevel());
                    // getRouteNames is called again in the loop below, so with no routes only the
                    // gray line is sent.
                    if (tm.getRouteNames().isEmpty()) {
                        ctx.getSource().sendSuccess(() -> Component.literal("§7Маршрутов нет"), false);
                    } else {
                        // All routes go into one StringBuilder with newline separators and are
                        // sent as a single multi-line chat message. The lambda can capture sb
                        // because it is never reassigned.
                        StringBuilder sb = new StringBuilder();
                        sb.append("§6§l╔════════════════════════════════════╗\n");
                        sb.append("§6§l║        МАРШРУТЫ ТАКСИ            ║\n");
                        sb.append("§6§l╚════════════════════════════════════╝\n");
                        
                        for (String routeName : tm.getRouteNames()) {
                            // With route a holding 3 points and route b holding 0, two boxes
                            // follow the header, showing 3 and 0.
                            int points = tm.getPointCount(routeName);
                            sb.append("§f┌────────────────────────────────────┐\n");
                            sb.append("§f│ §7Название: §e").append(routeName).append("\n");
                            sb.append("§f│ §7Точек: §e").append(points).append("\n");
                            sb.append("§f└────────────────────────────────────┘\n");
                        }
                        
                        // With false, the listing goes only to the caller and is not broadcast to
                        // other operators.
                        ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                    }
                    return 1;
                }));

        // /taxideleteroute <name> — удалить маршрут (только для администраторов)
        dispatcher.register(Commands.literal("taxideleteroute")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            TaxiManager tm = TaxiManager.get(ctx.getSource().getLevel());
                            // deleteRoute returning false means no route had that name.
                            if (tm.deleteRoute(name)) {
                                ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Маршрут '" + name + "' удалён"), true);
                            } else {
                                ctx.getSource().sendFailure(Component.literal("§c✖ Маршрут не найден"));
                            }
                            return 1;
                        })));

        // /taxitake — взять заказ
        dispatcher.register(Commands.literal("taxitake")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    TaxiManager tm = TaxiManager.get(player.level());
                    
                    // Only one trip is allowed per player UUID. A second taxitake while a trip is
                    // active stops here with result 0.
                    if (tm.hasActiveTrip(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас уже есть активный заказ!"));
                        return 0;
                    }
                    
                    // Only the route name that getFirstRoute gives is checked. A null result means
                    // the manager has no routes.
                    String routeName = tm.getFirstRoute();
                    if (routeName == null) {
                        player.sendSystemMessage(Component.literal("§c✖ Нет доступных маршрутов!"));
                        return 0;
                    }
                    
                    // A route with 0 or 1 points is refused here, and the player gets result 0.
                    if (tm.getPointCount(routeName) < 2) {
                        player.sendSystemMessage(Component.literal("§c✖ В маршруте должно быть минимум 2 точки!"));
                        return 0;
                    }
                    
                    // startTrip receives only the UUID, so the manager decides which route it
                    // uses. The route name printed below is the one read by getFirstRoute.
                    if (tm.startTrip(player.getUUID())) {
                        // This is read right after startTrip has succeeded for the same UUID, and
                        // totalPoints from it is shown to the player.
                        TaxiManager.ActiveTaxiTrip trip = tm.getActiveTrip(player.getUUID());
                        
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal("§a§l╔════════════════════════════════════╗"));
                        player.sendSystemMessage(Component.literal("§a§l║        ЗАКАЗ ПРИНЯТ!               ║"));
                        player.sendSystemMessage(Component.literal("§a§l╚════════════════════════════════════╝"));
                        player.sendSystemMessage(Component.literal(" §fМаршрут: §e" + routeName));
                        player.sendSystemMessage(Component.literal(" §fТочек на маршруте: §e" + trip.totalPoints));
                        player.sendSystemMessage(Component.literal(" §7Езжайте к первой точке!"));
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal(" §e/taxiend §7- завершить заказ"));
                        player.sendSystemMessage(Component.literal(" §e/taxicancel §7- отменить заказ"));
                        player.sendSystemMessage(Component.literal(""));
                        
                        // Passing null as the player argument makes the sound play for every
                        // nearby listener, the driver included.
                        player.level().playSound(null, player.blockPosition(), 
                                SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0f, 1.0f);
                    } else {
                        player.sendSystemMessage(Component.literal("§c✖ Не удалось начать заказ"));
                    }
                    
                    return 1;
                }));

        // /taxiend — завершить заказ
        dispatcher.register(Commands.literal("taxiend")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    TaxiManager tm = TaxiManager.get(player.level());
                    
                    if (!tm.hasActiveTrip(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет активного заказа!"));
                        return 0;
                    }
                    
                    // Получаем заработанную сумму и число пройденных точек
                    int earned = tm.getEarnedMoney(player.getUUID());
                    int points = tm.getCompletedPoints(player.getUUID());
                    
                    // Начисляем деньги на БАНКОВСКИЙ счёт
                    if (earned > 0) {
                        EconomyUtils.depositToBank(player, earned);
                    }
                    
                    // Завершаем поездку
                    tm.cancelTrip(player.getUUID());
                    
                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("§a§l╔════════════════════════════════════╗"));
                    player.sendSystemMessage(Component.literal("§a§l║        ЗАКАЗ ЗАВЕРШЁН!             ║"));
                    player.sendSystemMessage(Component.literal("§a§l╚════════════════════════════════════╝"));
                    player.sendSystemMessage(Component.literal(" §fТочек пройдено: §e" + points));
                    player.sendSystemMessage(Component.literal(" §fЗаработано: §a" + earned + "₽"));
                    // The bank notice appears only when a deposit was actually made above.
                    if (earned > 0) {
                        player.sendSystemMessage(Component.literal(" §7Деньги зачислены на банковский счёт."));
                    }
                    player.sendSystemMessage(Component.literal(""));
                    
                    // The level-up sound marks a finished trip, whatever the amount earned.
                    player.level().playSound(null, player.blockPosition(), 
                            SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                    
                    return 1;
                }));

        // /taxicancel — отменить заказ
        dispatcher.register(Commands.literal("taxicancel")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    TaxiManager tm = TaxiManager.get(player.level());
                    
                    // Cancelling without an active trip gives result 0, the same as taxiend.
                    if (!tm.hasActiveTrip(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет активного заказа!"));
                        return 0;
                    }
                    
                    // The trip is dropped without reading or paying its earnings, so any money
                    // gathered on it is lost.
                    tm.cancelTrip(player.getUUID());
                    player.sendSystemMessage(Component.literal("§a✓ Заказ отменён"));
                    return 1;
                }));
    }
}
