package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.jail.PrisonConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers the /prison command tree. The requires check on the root applies to every subcommand
 * below it.
 */
public class PrisonCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("prison")
            .requires(source -> source.m_6761_(2)) // Только для админов
            
            // Команда для установки количества кликов
            .then(Commands.m_82127_("setclicks")
                .then(Commands.m_82129_("clicks", IntegerArgumentType.integer(1, 1000))
                    .executes(ctx -> {
                        // The argument type already limits clicks to 1–1000. Values outside that
                        // range are rejected before this body runs.
                        int clicks = IntegerArgumentType.getInteger(ctx, "clicks");
                        // The config is fetched on every run from the issuer's m_81372_. Nothing
                        // is cached between calls.
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        config.setClicksNeeded(clicks);
                        
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Количество кликов установлено: §e" + clicks), true);
                        return 1;
                    })))
            
            // Команда для установки базового шанса
            .then(Commands.m_82127_("setbasechance")
                .then(Commands.m_82129_("chance", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> {
                        // Base chance is limited to 1–100. It is checked on its own and is not
                        // compared with the max chance set by setmaxchance.
                        int chance = IntegerArgumentType.getInteger(ctx, "chance");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        config.setBaseChance(chance);
                        
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Базовый шанс установлен: §e" + chance + "%"), true);
                        return 1;
                    })))
            
            // Команда для установки максимального шанса
            .then(Commands.m_82127_("setmaxchance")
                .then(Commands.m_82129_("chance", IntegerArgumentType.integer(1, 100))
                    .executes(ctx -> {
                        // Max chance has the same 1–100 range as the base chance and is likewise
                        // checked on its own.
                        int chance = IntegerArgumentType.getInteger(ctx, "chance");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        config.setMaxChance(chance);
                        
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Максимальный шанс установлен: §e" + chance + "%"), true);
                        return 1;
                    })))
            
            // Команда для установки задержки между кликами
            .then(Commands.m_82127_("setcooldown")
                .then(Commands.m_82129_("ms", IntegerArgumentType.integer(50, 5000))
                    .executes(ctx -> {
                        // The cooldown is limited to 50–5000 ms before it reaches setCooldownMs.
                        int ms = IntegerArgumentType.getInteger(ctx, "ms");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        config.setCooldownMs(ms);
                        
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Задержка между кликами: §e" + ms + "мс"), true);
                        return 1;
                    })))
            
            // Команда для просмотра текущих настроек
            .then(Commands.m_82127_("info")
                .executes(ctx -> {
                    // Shows the four values stored by the set subcommands above, read from the
                    // same config lookup.
                    PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                    
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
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
            .then(Commands.m_82127_("resetplayer")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        // Both resetplayer and resetescapestats call resetPlayerStats with the
                        // target's m_20148_. This means they clear the same stored data.
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        config.resetPlayerStats(target.m_20148_());
                        
                        ctx.getSource().m_288197_(() -> 
                            Component.m_237113_("§a✓ Статистика игрока " + target.m_7755_().getString() + " сброшена"), true);
                        return 1;
                    })))
            
            // Команда для просмотра статистики игрока
            .then(Commands.m_82127_("playerinfo")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        PrisonConfig config = PrisonConfig.get(ctx.getSource().m_81372_());
                        // Both values are read before the message is built, so the output shows
                        // the stats as they were when the command ran.
                        int escapes = config.getPlayerEscapes(target.m_20148_());
                        int chance = config.getPlayerChance(target.m_20148_());
                        
                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "\n\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n" +
                            "§6§l║     СТАТИСТИКА ИГРОКА    ║\n" +
                            "\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n" +
                            "\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n" +
                            "§f│ §7Игрок: §e" + target.m_7755_().getString() + "\n" +
                            "§f│ §7Побегов: §b" + escapes + "\n" +
                            "§f│ §7Текущий шанс: §a" + chance + "%\n" +
                            "\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518"), false);
                        return 1;
                    })))
            
            // Команда для сброса всех попыток побега (только для админов)
            .then(Commands.m_82127_("resetescapestats")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> {
                        // This branch repeats the root's requires check, so it adds no further
                        // restriction. Unlike resetplayer, it takes the config from the admin
                        // player's level and sends its reply straight to that player rather than
                        // as command feedback.
                        ServerPlayer admin = ctx.getSource().m_81375_();
                        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                        PrisonConfig config = PrisonConfig.get(admin.m_9236_());
                        config.resetPlayerStats(target.m_20148_());
                        
                        admin.m_213846_(Component.m_237113_(
                            "§a✓ Статистика побегов игрока " + target.m_7755_().getString() + " сброшена"));
                        return 1;
                    })))
        );
    }
}
