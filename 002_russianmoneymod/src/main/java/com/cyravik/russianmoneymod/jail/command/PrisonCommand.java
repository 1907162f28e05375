/*
 * Builds one Brigadier command tree, prison, whose subcommands let a permission-level-2 source
 * change escape settings held in PrisonConfig, view them, and view or clear a single player's
 * escape record. Each handler reads its argument, gets a PrisonConfig for a level, calls one
 * getter or setter on it, and replies in chat. Invalid numbers and unmatched player selectors are
 * rejected by the argument types before any handler runs. When a handler does run to its end, it
 * returns 1. The class holds no state of its own, so every setting lives in whatever
 * PrisonConfig.get returns.
 */
package com.cyravik.russianmoneymod.jail.command;

import com.cyravik.russianmoneymod.core.config.PrisonConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PrisonCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root node covers every subcommand, since Brigadier only lets
        // a source reach the children of a node whose requires it passes.
        dispatcher.register(Commands.literal("prison")
            .requires(source -> source.hasPermission(2)) // Только для админов
            
            // Команда для установки количества кликов
            .then(Commands.literal("setclicks")
                .then(Commands.argument("clicks", IntegerArgumentType.integer(1, 1000))
                    .executes(ctx -> {
                        // IntegerArgumentType bounds this value to 1 through 1000. An entry such
                        // as 0 or 1001 fails as a parse error, so this line only ever sees values
                        // in range.
                        int clicks = IntegerArgumentType.getInteger(ctx, "clicks");
                        // The config is fetched on every run from the issuer's getLevel. Nothing
                        // is cached between calls.
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        config.setClicksNeeded(clicks);
                        
                        // Passing true broadcasts the change to other operators and the server log
                        // as well as replying to the issuer.
                        ctx.getSource().sendSuccess(() -> 
                            Component.literal("§a✓ Количество кликов установлено: §e" + clicks), true);
                        return 1;
                    })))
            
            // Команда для установки базового шанса
            .then(Commands.literal("setbasechance")
                .then(Commands.argument("chance", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> {
                        // Base and max chance share the bound 1 to 100 and are shown as
                        // percentages; each subcommand passes only its own value to its own
                        // setter.
                        int chance = IntegerArgumentType.getInteger(ctx, "chance");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        config.setBaseChance(chance);
                        
                        ctx.getSource().sendSuccess(() -> 
                            Component.literal("§a✓ Базовый шанс установлен: §e" + chance + "%"), true);
                        return 1;
                    })))
            
            // Команда для установки максимального шанса
            .then(Commands.literal("setmaxchance")
                .then(Commands.argument("chance", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> {
                        int chance = IntegerArgumentType.getInteger(ctx, "chance");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        config.setMaxChance(chance);
                        
                        ctx.getSource().sendSuccess(() -> 
                            Component.literal("§a✓ Максимальный шанс установлен: §e" + chance + "%"), true);
                        return 1;
                    })))
            
            // Команда для установки задержки между кликами
            .then(Commands.literal("setcooldown")
                .then(Commands.argument("ms", IntegerArgumentType.integer(50, 5000))
                    .executes(ctx -> {
                        // The argument is bounded to 50 through 5000 and is passed unchanged to
                        // setCooldownMs, which uses the same milliseconds unit the reply shows.
                        int ms = IntegerArgumentType.getInteger(ctx, "ms");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        config.setCooldownMs(ms);
                        
                        ctx.getSource().sendSuccess(() -> 
                            Component.literal("§a✓ Задержка между кликами: §e" + ms + "мс"), true);
                        return 1;
                    })))
            
            // Команда для просмотра текущих настроек
            .then(Commands.literal("info")
                .executes(ctx -> {
                    // info takes no argument and reads all four values from this one config
                    // object, so every line of the reply comes from the same fetch.
                    PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                    
                    // The reply is a single Component built by string concatenation with a leading
                    // newline. Passing false shows it to the issuer only.
                    ctx.getSource().sendSuccess(() -> Component.literal(
                        "\n\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                        "§6§l║     НАСТРОЙКИ ТЮРЬМЫ    ║\n" +
                        "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                        "\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n" +
                        "§f│ §7Кликов нужно: §e" + config.getClicksNeeded() + "\n" +
                        "§f│ §7Базовый шанс: §a" + config.getBaseChance() + "%\n" +
                        "§f│ §7Макс. шанс: §a" + config.getMaxChance() + "%\n" +
                        "§f│ §7Задержка: §e" + config.getCooldownMs() + "мс\n" +
                        "\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"), false);
                    return 1;
                }))
            
            // Команда для сброса статистики игрока
            .then(Commands.literal("resetplayer")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        // Both resetplayer and resetescapestats call resetPlayerStats with the
                        // target's getUUID. This means they clear the same stored data.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        // EntityArgument.player resolves to exactly one online player; a selector
                        // matching none or several fails before this handler is reached.
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        config.resetPlayerStats(target.getUUID());
                        
                        ctx.getSource().sendSuccess(() -> 
                            Component.literal("§a✓ Статистика игрока " + target.getName().getString() + " сброшена"), true);
                        return 1;
                    })))
            
            // Команда для просмотра статистики игрока
            .then(Commands.literal("playerinfo")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        // Escape count and chance are both looked up by UUID, which stays fixed
                        // when a player renames. The chance is shown exactly as getPlayerChance
                        // returns it, followed by a percent sign.
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().getLevel());
                        int escapes = config.getPlayerEscapes(target.getUUID());
                        int chance = config.getPlayerChance(target.getUUID());
                        
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "\n\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                            "§6§l║     СТАТИСТИКА ИГРОКА    ║\n" +
                            "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                            "\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n" +
                            "§f│ §7Игрок: §e" + target.getName().getString() + "\n" +
                            "§f│ §7Побегов: §b" + escapes + "\n" +
                            "§f│ §7Текущий шанс: §a" + chance + "%\n" +
                            "\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"), false);
                        return 1;
                    })))
            
            // Команда для сброса всех попыток побега (только для админов)
            .then(Commands.literal("resetescapestats")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        // getPlayerOrException throws when the issuer is not a player, such as the
                        // server console or a command block, so this subcommand completes only for
                        // players. Its own requires repeats the root's level 2 check.
                        ServerPlayer admin = ctx.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                        // The config is taken from the admin's level rather than from the source's
                        // level as in the other branches. The reply goes straight to the admin
                        // through sendSystemMessage, so it is not broadcast to other operators.
                        PrisonConfig config = PrisonConfig.get(admin.level());
                        config.resetPlayerStats(target.getUUID());
                        
                        admin.sendSystemMessage(Component.literal(
                            "§a✓ Статистика побегов игрока " + target.getName().getString() + " сброшена"));
                        return 1;
                    })))
        );
    }
}
