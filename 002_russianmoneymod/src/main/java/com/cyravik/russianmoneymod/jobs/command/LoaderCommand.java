package com.cyravik.russianmoneymod.jobs.command;

import com.cyravik.russianmoneymod.jobs.data.DeliveryPoint;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Carrier (перевозчик) commands, the job LoaderJob announces at loader level 3.
 *
 *   /loadertake   — взять случайный заказ на доставку
 *   /loadercancel — отменить заказ (после отмены — кулдаун)
 *
 * Setup, permission level 2:
 *   /loadersetzone                     — зона погрузки на месте администратора
 *   /loaderaddpoint <name> <reward>    — точка доставки на месте администратора
 *   /loaderremovepoint <name>          — удалить точку доставки
 *   /loaderpoints                      — зона погрузки и список точек
 */
public class LoaderCommand {

    /**
     * The loader level at which LoaderJob tells the player the carrier job is open.
     */
    private static final int CARRIER_LEVEL = 3;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // /loadersetzone — установить зону погрузки (только для администраторов)
        dispatcher.register(Commands.literal("loadersetzone")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    // The zone is the block the admin stands in, so a console source fails here.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    BlockPos pos = player.blockPosition();
                    // There is one load zone; setting it again moves it.
                    TransportManager.get(player.level()).setLoadZone(pos);
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "§a✓ Зона погрузки установлена: §e" + pos.getX() + " " + pos.getY() + " " + pos.getZ()), true);
                    return 1;
                }));

        // /loaderaddpoint <name> <reward> — добавить точку доставки (только для администраторов)
        dispatcher.register(Commands.literal("loaderaddpoint")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .then(Commands.argument("reward", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // word() takes no spaces, so point names are single tokens.
                                    String name = StringArgumentType.getString(ctx, "name");
                                    int reward = IntegerArgumentType.getInteger(ctx, "reward");
                                    BlockPos pos = player.blockPosition();
                                    TransportManager tm = TransportManager.get(player.level());
                                    if (tm.addDeliveryPoint(name, pos, reward)) {
                                        ctx.getSource().sendSuccess(() -> Component.literal(
                                                "§a✓ Точка доставки '" + name + "' добавлена §7(" + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                                                        + ") §aнаграда: §6" + reward + "₽"), true);
                                    } else {
                                        // An existing point is never overwritten; remove it first.
                                        ctx.getSource().sendFailure(Component.literal("§c✖ Точка с таким именем уже существует"));
                                    }
                                    return 1;
                                }))));

        // /loaderremovepoint <name> — удалить точку доставки (только для администраторов)
        dispatcher.register(Commands.literal("loaderremovepoint")
                .requires(s -> s.hasPermission(2))
                .then(Commands.argument("name", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            // The source's level is used, so this also runs from the console.
                            TransportManager tm = TransportManager.get(ctx.getSource().getLevel());
                            if (tm.removeDeliveryPoint(name)) {
                                ctx.getSource().sendSuccess(() -> Component.literal("§a✓ Точка доставки '" + name + "' удалена"), true);
                            } else {
                                ctx.getSource().sendFailure(Component.literal("§c✖ Точка не найдена"));
                            }
                            return 1;
                        })));

        // /loaderpoints — зона погрузки и точки доставки (только для администраторов)
        dispatcher.register(Commands.literal("loaderpoints")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    TransportManager tm = TransportManager.get(ctx.getSource().getLevel());
                    BlockPos zone = tm.getLoadZone();

                    StringBuilder sb = new StringBuilder();
                    sb.append("§6§l╔════════════════════════════════════╗\n");
                    sb.append("§6§l║       ТОЧКИ ПЕРЕВОЗЧИКА          ║\n");
                    sb.append("§6§l╚════════════════════════════════════╝\n");
                    if (zone != null) {
                        sb.append("§fЗона погрузки: §e").append(zone.getX()).append(" ").append(zone.getY()).append(" ").append(zone.getZ()).append("\n");
                    } else {
                        sb.append("§fЗона погрузки: §cне установлена\n");
                    }
                    if (tm.getDeliveryPoints().isEmpty()) {
                        sb.append("§7Точек доставки нет\n");
                    } else {
                        for (DeliveryPoint dp : tm.getDeliveryPoints()) {
                            sb.append("§f• §e").append(dp.name)
                                    .append(" §7(").append(dp.pos.getX()).append(" ").append(dp.pos.getY()).append(" ").append(dp.pos.getZ())
                                    .append(") §a").append(dp.reward).append("₽\n");
                        }
                    }
                    ctx.getSource().sendSuccess(() -> Component.literal(sb.toString()), false);
                    return 1;
                }));

        // /loadertake — взять случайный заказ
        dispatcher.register(Commands.literal("loadertake")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();

                    // The carrier job opens at loader level 3, as LoaderJob announces.
                    int level = LoaderProgressManager.get(player.level()).getLevel(player.getUUID());
                    if (level < CARRIER_LEVEL) {
                        player.sendSystemMessage(Component.literal("§c✖ Работа перевозчика доступна с §e" + CARRIER_LEVEL
                                + "-го §cуровня грузчика! §7(ваш уровень: " + level + ")"));
                        return 0;
                    }

                    TransportManager tm = TransportManager.get(player.level());

                    // One order at a time per player.
                    if (tm.hasActiveOrder(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас уже есть активный заказ!"));
                        player.sendSystemMessage(Component.literal(" §e/loadercancel §7- отменить заказ"));
                        return 0;
                    }

                    // startOrder does not look at the cooldown a cancel leaves, so it is checked
                    // here.
                    if (tm.hasCooldown(player.getUUID())) {
                        long seconds = tm.getCooldownRemaining(player.getUUID());
                        player.sendSystemMessage(Component.literal("§c✖ Новый заказ можно взять через §e"
                                + (seconds / 60) + " мин " + (seconds % 60) + " сек"));
                        return 0;
                    }

                    // Every order starts by waiting at the load zone, so there must be one.
                    BlockPos zone = tm.getLoadZone();
                    if (zone == null) {
                        player.sendSystemMessage(Component.literal("§c✖ Зона погрузки ещё не настроена администратором!"));
                        return 0;
                    }

                    DeliveryPoint point = tm.getRandomDeliveryPoint();
                    if (point == null) {
                        player.sendSystemMessage(Component.literal("§c✖ Нет точек доставки! Сообщите администратору."));
                        return 0;
                    }

                    if (!tm.startOrder(player.getUUID(), point.name)) {
                        player.sendSystemMessage(Component.literal("§c✖ Не удалось начать заказ"));
                        return 0;
                    }

                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal("§a§l╔════════════════════════════════════╗"));
                    player.sendSystemMessage(Component.literal("§a§l║        ЗАКАЗ ПРИНЯТ!               ║"));
                    player.sendSystemMessage(Component.literal("§a§l╚════════════════════════════════════╝"));
                    player.sendSystemMessage(Component.literal(" §fПункт доставки: §e" + point.name));
                    player.sendSystemMessage(Component.literal(" §fНаграда: §6" + point.reward + "₽"));
                    player.sendSystemMessage(Component.literal(" §7Езжайте в зону погрузки: §e"
                            + zone.getX() + " " + zone.getY() + " " + zone.getZ()));
                    player.sendSystemMessage(Component.literal(""));
                    player.sendSystemMessage(Component.literal(" §e/loadercancel §7- отменить заказ"));
                    player.sendSystemMessage(Component.literal(""));

                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 1.0f, 1.0f);
                    return 1;
                }));

        // /loadercancel — отменить заказ
        dispatcher.register(Commands.literal("loadercancel")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    TransportManager tm = TransportManager.get(player.level());

                    if (!tm.hasActiveOrder(player.getUUID())) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет активного заказа!"));
                        return 0;
                    }

                    // Cancelling pays nothing and starts the cooldown before the next order.
                    tm.cancelOrder(player.getUUID());
                    // Rounded up, so a fresh 15-minute cooldown (899 s left by now) reads 15.
                    long minutes = (tm.getCooldownRemaining(player.getUUID()) + 59) / 60;
                    player.sendSystemMessage(Component.literal("§a✓ Заказ отменён"));
                    player.sendSystemMessage(Component.literal("§7Новый заказ можно взять через §e" + minutes + " мин"));
                    return 1;
                }));
    }
}
