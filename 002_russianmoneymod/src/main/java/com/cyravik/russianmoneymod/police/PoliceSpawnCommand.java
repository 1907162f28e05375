package com.cyravik.russianmoneymod.police;

import com.cyravik.russianmoneymod.RussianMoneyMod;
import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

public class PoliceSpawnCommand {

    private static final String SPAWN_FILE = "police_spawn.dat";
    /**
     * Static, so a single position is shared by every level until the process ends. Null means the
     * spawn has not been set or loaded yet.
     */
    private static BlockPos policeSpawn = null;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("setpolicespawn")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();

                    // Set in memory before saving. A failed write is only logged, so the new spawn
                    // still applies for this session.
                    policeSpawn = player.m_20183_();
                    saveSpawn(player.m_9236_());

                    player.m_213846_(Component.m_237113_(""));
                    player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                    player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u2551     \u0421\u041f\u0410\u0412\u041d \u041f\u041e\u041b\u0418\u0426\u0418\u0418         \u2551"));
                    player.m_213846_(Component.m_237113_("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                    player.m_213846_(Component.m_237113_(" §fСпавн установлен!"));
                    player.m_213846_(Component.m_237113_(" §fКоординаты: §e" + policeSpawn.m_123341_() + " " + policeSpawn.m_123342_() + " " + policeSpawn.m_123343_()));
                    player.m_213846_(Component.m_237113_(""));

                    for (int i = 0; i < 20; i++) {
                        // Math.random() is in [0, 1), so the x and z offsets stay within 1 block
                        // of the player.
                        ((ServerLevel) player.m_9236_()).m_8767_(
                                ParticleTypes.f_123815_,
                                player.m_20185_() + (Math.random() - 0.5) * 2,
                                player.m_20186_() + 1,
                                player.m_20189_() + (Math.random() - 0.5) * 2,
                                0, 0, 0.1, 0, 1.0
                        );
                    }

                    return 1;
                })
        );
    }

    public static void teleportPoliceToSpawn(ServerPlayer player) {
        // Loads lazily. While no file exists, every call tries the read again.
        if(policeSpawn == null) {
            loadSpawn(player.m_9236_());
        }

        // Nothing happens when no spawn is stored or the load failed.
        if(policeSpawn != null) {
            // Adds 0.5 on x and z and 1 on y. A stored position of 10 64 -3 gives 10.5 65 -2.5.
            player.m_6021_(
                    policeSpawn.m_123341_() + 0.5,
                    policeSpawn.m_123342_() + 1,
                    policeSpawn.m_123343_() + 0.5
            );

            RussianMoneyMod.LOGGER.debug("Полицейский {} телепортирован на спавн",
                    player.m_7755_().getString());
        }
    }

    public static boolean isPoliceSpawnSet() {
        return policeSpawn != null;
    }

    private static void saveSpawn(Level level) {
        if(policeSpawn == null) return;

        try {
            // The path depends only on the game directory and not on the level argument, so all
            // worlds share this one file.
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod");
            Files.createDirectories(modDir);

            Path filePath = modDir.resolve(SPAWN_FILE);
            CompoundTag tag = new CompoundTag();

            tag.m_128405_("x", policeSpawn.m_123341_());
            tag.m_128405_("y", policeSpawn.m_123342_());
            tag.m_128405_("z", policeSpawn.m_123343_());

            NbtIo.m_128944_(tag, filePath.toFile());

            RussianMoneyMod.LOGGER.info("Спавн полиции сохранён: {}", policeSpawn);
        } catch(IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка сохранения спавна полиции", e);
        }
    }

    private static void loadSpawn(Level level) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod");
            Path filePath = modDir.resolve(SPAWN_FILE);

            // A missing file leaves policeSpawn null instead of raising an error.
            if(Files.exists(filePath)) {
                CompoundTag tag = NbtIo.m_128937_(filePath.toFile());

                int x = tag.m_128451_("x");
                int y = tag.m_128451_("y");
                int z = tag.m_128451_("z");

                policeSpawn = new BlockPos(x, y, z);
                RussianMoneyMod.LOGGER.info("Спавн полиции загружен: {}", policeSpawn);
            }
        } catch(IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка загрузки спавна полиции", e);
        }
    }
}
