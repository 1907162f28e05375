package com.cyravik.russianmoneymod.command;

import com.cyravik.russianmoneymod.jail.JailZone;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registers "setjailzone", which centres the jail zone on the executing operator's position.
 */
public class JailZoneCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setjailzone")
            .requires(s -> s.m_6761_(2)) // Только для админов
            .executes(context -> {
                ServerPlayer player = context.getSource().m_81375_();
                JailZone zone = JailZone.get(player.m_9236_());
                
                // Устанавливаем зону вокруг игрока
                zone.setZone(player.m_20183_());
                
                // Показываем частицы, чтобы увидеть зону
                for (int x = -5; x <= 5; x += 2) {
                    for (int z = -5; z <= 5; z += 2) {
                        for (int y = -5; y <= 5; y += 2) {
                            // Offsets run -5, -3, -1, 1, 3, 5, so the ends land on ±5. Only points
                            // with some coordinate at ±5 are drawn: 216 - 64 = 152 particles
                            // outlining an 11-block cube.
                            if (Math.abs(x) == 5 || Math.abs(y) == 5 || Math.abs(z) == 5) {
                                player.m_9236_().m_7106_(ParticleTypes.f_123810_,
                                    player.m_20185_() + x, player.m_20186_() + y, player.m_20189_() + z, 0, 0.1, 0);
                            }
                        }
                    }
                }
                
                context.getSource().m_288197_(() -> 
                    Component.m_237113_("§a✓ Зона КПЗ установлена! (5x5 блоков)"), true);
                return 1;
            }));
    }
}
