/*
 * Lets operators record a police spawn point and moves players to it on demand. The point lives in
 * a static field shared by every world in the running game. It is written to a compressed NBT file
 * under the game directory when set. It is read back lazily the first time a teleport finds the
 * field empty. Setting it also sends confirmation chat lines and a burst of particles.
 */
package com.cyravik.russianmoneymod.police.command;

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
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

public class PoliceSpawnCommand {

    private static final String SPAWN_FILE = "police_spawn.dat";
    /**
     * Null until setpolicespawn runs or loadSpawn finds the file. Because it is static, it
     * persists across world changes within one game session.
     */
    private static BlockPos policeSpawn = null;

    /**
     * Команда /setpolicespawn - устанавливает спавн полиции
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("setpolicespawn")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            // Stores the block the player occupies, not the exact fractional
                            // coordinates.
                            policeSpawn = player.blockPosition();

                            // Saving runs before the messages. An IOException inside it is logged
                            // and swallowed, so the command still reports success if the file
                            // could not be written.
                            saveSpawn(player.level());

                            player.sendSystemMessage(Component.literal(""));
                            player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
                            player.sendSystemMessage(Component.literal("§9§l║     СПАВН ПОЛИЦИИ         ║"));
                            player.sendSystemMessage(Component.literal("\u00a79\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
                            player.sendSystemMessage(Component.literal(" §fСпавн установлен!"));
                            player.sendSystemMessage(Component.literal(" §fКоординаты: §e" + policeSpawn.getX() + " " + policeSpawn.getY() + " " + policeSpawn.getZ()));
                            player.sendSystemMessage(Component.literal(""));

                            // Each particle lands up to one block off on x and z and one block
                            // above the feet. With count 0 the three offset values act as a motion
                            // vector scaled by speed 1.0, which gives a slow upward drift.
                            for (int i = 0; i < 20; i++) {
                                player.serverLevel().sendParticles(
                                        ParticleTypes.FIREWORK,
                                        player.getX() + (Math.random() - 0.5) * 2,
                                        player.getY() + 1,
                                        player.getZ() + (Math.random() - 0.5) * 2,
                                        0, 0, 0.1, 0, 1.0
                                );
                            }

                            return 1;
                        })
        );
    }

    /**
     * Телепортирует полицейского на спавн
     */
    public static void teleportPoliceToSpawn(ServerPlayer player) {
        // The file is read only when no spawn is held in memory.
        if (policeSpawn == null) {
            loadSpawn(player.level());
        }

        // With no spawn in memory or on disk, the call does nothing and logs nothing.
        if (policeSpawn != null) {
            // Centers the player on the block and one block above it, within the current
            // dimension. A saved (10, 64, -3) gives (10.5, 65, -2.5).
            player.teleportTo(policeSpawn.getX() + 0.5, policeSpawn.getY() + 1, policeSpawn.getZ() + 0.5);
            RussianMoneyMod.LOGGER.debug("Полицейский {} телепортирован на спавн", player.getName().getString());
        }
    }

    public static boolean isPoliceSpawnSet() {
        // Checks only memory and never reads the file. After a restart it reports false until a
        // spawn is set or a teleport has loaded one.
        return policeSpawn != null;
    }

    private static void saveSpawn(Level level) {
        if (policeSpawn == null) return;

        try {
            // The file sits in a russianmoneymod folder of the game directory rather than in a
            // world save, so one spawn applies to every world. loadSpawn builds the same path.
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod");
            Files.createDirectories(modDir);
            Path filePath = modDir.resolve(SPAWN_FILE);

            CompoundTag tag = new CompoundTag();
            tag.putInt("x", policeSpawn.getX());
            tag.putInt("y", policeSpawn.getY());
            tag.putInt("z", policeSpawn.getZ());

            NbtIo.writeCompressed(tag, filePath);
            RussianMoneyMod.LOGGER.info("Спавн полиции сохранён: {}", policeSpawn);
        } catch (IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка сохранения спавна полиции", e);
        }
    }

    private static void loadSpawn(Level level) {
        try {
            Path modDir = FMLPaths.GAMEDIR.get().resolve("russianmoneymod");
            Path filePath = modDir.resolve(SPAWN_FILE);

            if (Files.exists(filePath)) {
                // unlimitedHeap places no size cap on the read. Coordinates absent from the tag
                // read as 0.
                CompoundTag tag = NbtIo.readCompressed(filePath, NbtAccounter.unlimitedHeap());
                int x = tag.getInt("x");
                int y = tag.getInt("y");
                int z = tag.getInt("z");
                // A missing file leaves policeSpawn null, and a read error is logged and leaves it
                // unchanged.
                policeSpawn = new BlockPos(x, y, z);
                RussianMoneyMod.LOGGER.info("Спавн полиции загружен: {}", policeSpawn);
            }
        } catch (IOException e) {
            RussianMoneyMod.LOGGER.error("Ошибка загрузки спавна полиции", e);
        }
    }
}
