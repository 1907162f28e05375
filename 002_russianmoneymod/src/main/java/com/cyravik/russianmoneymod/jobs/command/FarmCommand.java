/*
 * Registers five chat commands for a farm job backed by FarmManager, looked up from the level the
 * command runs in. Two permission-level-2 commands record the caller's current block position as a
 * crop spot or a mill spot. One command prints harvest progress and spot counts, and the remaining
 * two start or cancel the caller's task, keyed by player UUID. Starting needs at least one crop
 * spot, at least one mill spot and no existing task, and cancelling needs an existing task. The
 * admin setup commands must therefore run before players can start.
 */
package com.cyravik.russianmoneymod.jobs.command;

import com.cyravik.russianmoneymod.jobs.data.FarmManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class FarmCommand {

    /**
     * Called with the server's command dispatcher; the early refusal checks return 0 and the
     * success paths return 1, which Brigadier takes as the result count.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("farmaddcrop")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    // Throws a command error when run from the console or another non-player
                    // source, so the spot always comes from a real player position.
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    FarmManager fm = FarmManager.get(player.level());
                    // The block position the player stands in is stored, not the block they look
                    // at.
                    fm.addCropSpot(player.blockPosition());
                    // The true flag also relays the confirmation to other operators and the server
                    // log.
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("§a✓ Точка сбора урожая добавлена!"), true);
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("farmaddmill")
                .requires(s -> s.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    FarmManager fm = FarmManager.get(player.level());
                    fm.addMillSpot(player.blockPosition());
                    ctx.getSource().sendSuccess(() ->
                            Component.literal("§a✓ Точка мельницы добавлена!"), true);
                    return 1;
                })
        );

        // No permission check and no player needed: it reads the source's level, so the console
        // can run it too.
        dispatcher.register(Commands.literal("farminfo")
                .executes(ctx -> {
                    FarmManager fm = FarmManager.get(ctx.getSource().getLevel());
                    // Sent with false, so only the caller sees the panel. The status reads ready
                    // once the current harvest reaches the goal: with a goal of 10, a current of
                    // 10 or more shows ready and 9 shows collecting, while a goal of 0 shows ready
                    // at once.
                    ctx.getSource().sendSuccess(() ->
                            Component.literal(
                                    "\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                                    "§6§l║        ИНФОРМАЦИЯ О ФЕРМЕ        ║\n" +
                                    "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                                    "\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n" +
                                    "§f│ §7Собрано: §e" + fm.getCurrentHarvest() + "/" + fm.getMaxHarvestGoal() + "\n" +
                                    "§f│ §7Всего собрано: §e" + fm.getTotalHarvested() + "\n" +
                                    "§f│ §7Точек сбора: §e" + fm.getCropSpots().size() + "\n" +
                                    "§f│ §7Точек мельницы: §e" + fm.getMillSpots().size() + "\n" +
                                    "§f│ §7Статус: " + (fm.getCurrentHarvest() >= fm.getMaxHarvestGoal() ? "§aГОТОВА К ВЫВОЗУ" : "§eИДЁТ СБОР") + "\n" +
                                    "\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n"
                            ), false);
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("farmstart")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    FarmManager fm = FarmManager.get(player.level());
                    // One task per player: an existing task for this UUID refuses the start before
                    // anything else is checked.
                    if (fm.getActiveTask(player.getUUID()) != null) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас уже есть задание!"));
                        return 0;
                    }
                    // Both spot lists must be non-empty; until an admin has added at least one of
                    // each, players get a not-set-up message.
                    if (fm.getCropSpots().isEmpty() || fm.getMillSpots().isEmpty()) {
                        player.sendSystemMessage(Component.literal("§c✖ Ферма ещё не настроена администратором!"));
                        return 0;
                    }
                    // startTask can still refuse after these checks; its boolean picks the welcome
                    // banner or the failure line.
                    boolean started = fm.startTask(player.getUUID());
                    if (started) {
                        fm.getActiveTask(player.getUUID());
                        player.sendSystemMessage(Component.literal(""));
                        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                        player.sendSystemMessage(Component.literal("§a§l║        РАБОТА НА ФЕРМЕ           ║"));
                        player.sendSystemMessage(Component.literal("\u00a7a\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                        player.sendSystemMessage(Component.literal(" §fСоберите урожай и отнесите на мельницу!"));
                        player.sendSystemMessage(Component.literal(" §7Следуйте к точке сбора урожая."));
                        player.sendSystemMessage(Component.literal(""));
                    } else {
                        player.sendSystemMessage(Component.literal("§c✖ Не удалось начать работу"));
                    }
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("farmcancel")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    FarmManager fm = FarmManager.get(player.level());
                    // Cancelling without a task returns 0 and leaves FarmManager untouched.
                    if (fm.getActiveTask(player.getUUID()) == null) {
                        player.sendSystemMessage(Component.literal("§c✖ У вас нет задания"));
                        return 0;
                    }
                    fm.cancelTask(player.getUUID());
                    player.sendSystemMessage(Component.literal("§a✓ Задание отменено"));
                    return 1;
                })
        );
    }
}
