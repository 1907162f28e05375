/*
 * Registers two operator-only chat commands on a Brigadier dispatcher. rmreload reloads the mod's
 * settings through ConfigManager and then notifies every online player. rmconfig reads the current
 * ConfigManager values into one multi-line chat message for the issuer. Both handlers catch any
 * exception, report it to the issuer and return 0; a successful run returns 1. The class keeps no
 * state, and neither command exists until register is called with the server's dispatcher.
 */
package com.cyravik.russianmoneymod.commands;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.cyravik.russianmoneymod.core.config.ConfigManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ConfigReloadCommand {
    
    /**
     * Each literal is guarded by requires with permission level 2, so sources below that level can
     * neither see nor run the command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        
        // Команда /rmreload - перезагружает все конфиги
        dispatcher.register(Commands.literal("rmreload")
            .requires(source -> source.hasPermission(2)) // Требуем права администратора
            .executes(ctx -> {
                try {
                    CommandSourceStack source = ctx.getSource();
                    
                    // This notice goes out before reloadAll runs, so the issuer sees it even if
                    // the reload then throws. Passing true also lets the game broadcast it to
                    // other operators and the server log.
                    source.sendSuccess(() -> Component.literal("§e⟳ Перезагрузка конфигов..."), true);
                    
                    // Перезагружаем все конфиги
                    ConfigManager.reloadAll();
                    
                    // Для всех игроков показываем сообщение
                    if (source.getServer() != null) {
                        // Every online player gets the chat line and the effect, not only the
                        // issuer, and the loop is skipped entirely if reloadAll threw. With a
                        // count of 0, sendParticles spawns one particle and uses 0.0, 0.1, 0.0
                        // times speed 1.0 as its motion, so a single firework spark rises from one
                        // block above the player's feet.
                        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                            player.sendSystemMessage(Component.literal("§a✓ Конфиги мода перезагружены!"));
                            
                            // Визуальный эффект
                            player.serverLevel().sendParticles(
                                ParticleTypes.FIREWORK,
                                player.getX(), player.getY() + 1.0, player.getZ(),
                                0, 0.0, 0.1, 0.0, 1.0
                            );
                        }
                    }
                    
                    // This confirmation is sent only after the reload and every player notice have
                    // finished without an exception.
                    source.sendSuccess(() -> Component.literal("§a✓ Конфиги успешно перезагружены!"), true);
                    
                    // "CONSOLE" is logged whenever getPlayer gives null, that is, for any issuer
                    // without that value.
                    RussianMoneyMod.LOGGER.info("Конфиги перезагружены по команде от {}", 
                        source.getPlayer() != null ? source.getPlayer().getName().getString() : "CONSOLE");
                    
                    return 1;
                    
                } catch (Exception e) {
                    // Only the exception message reaches the issuer; the full stack trace goes to
                    // the log on the next line.
                    ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка при перезагрузке: " + e.getMessage()));
                    RussianMoneyMod.LOGGER.error("Ошибка перезагрузки конфигов", e);
                    return 0;
                }
            }));
        
        // Команда /rmconfig - показывает текущие значения конфигов
        dispatcher.register(Commands.literal("rmconfig")
            .requires(source -> source.hasPermission(2))
            .executes(ctx -> {
                // ensureLoaded is called before any ConfigManager field below is read. If it
                // throws, the catch reports the message and no table is sent.
                try {
                    // Проверяем, загружены ли конфиги
                    ConfigManager.ensureLoaded();
                    
                    // The whole table is built in one StringBuilder and sent as a single
                    // Component, with a newline ending each row.
                    StringBuilder configInfo = new StringBuilder();
                    configInfo.append("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\n");
                    configInfo.append("§6§l║     КОНФИГИ МОДА         ║\n");
                    configInfo.append("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\n");
                    configInfo.append("\u00a7f\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2510\n");
                    
                    // Основные настройки
                    configInfo.append("§f│ §7Премия за арест: §a").append(ConfigManager.BONUS_PER_ARREST).append("₽\n");
                    configInfo.append("§f│ §7Базовая зарплата: §a").append(ConfigManager.BASE_SALARY).append("₽\n");
                    configInfo.append("\u00a7f\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2524\n");
                    
                    // Настройки тюрьмы
                    configInfo.append("§f│ §7Сроки заключения:\n");
                    // There is one row per star level from 1 to 6, each reading its own JAIL_TIME
                    // field and printing it with the minutes unit.
                    configInfo.append("§f│   1★: §e").append(ConfigManager.JAIL_TIME_1).append(" мин\n");
                    configInfo.append("§f│   2★: §e").append(ConfigManager.JAIL_TIME_2).append(" мин\n");
                    configInfo.append("§f│   3★: §e").append(ConfigManager.JAIL_TIME_3).append(" мин\n");
                    configInfo.append("§f│   4★: §e").append(ConfigManager.JAIL_TIME_4).append(" мин\n");
                    configInfo.append("§f│   5★: §e").append(ConfigManager.JAIL_TIME_5).append(" мин\n");
                    configInfo.append("§f│   6★: §e").append(ConfigManager.JAIL_TIME_6).append(" мин\n");
                    
                    configInfo.append("\u00a7f\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2518\n");
                    
                    // Passing false keeps the table to the issuer alone, with no broadcast to
                    // other operators or the log.
                    ctx.getSource().sendSuccess(() -> Component.literal(configInfo.toString()), false);
                    return 1;
                    
                } catch (Exception e) {
                    // Unlike rmreload, this branch writes nothing to the log; the issuer gets the
                    // message and the command returns 0.
                    ctx.getSource().sendFailure(Component.literal("§c✖ Ошибка: " + e.getMessage()));
                    return 0;
                }
            }));
    }
}
