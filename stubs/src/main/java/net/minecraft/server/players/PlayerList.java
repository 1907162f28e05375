// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The players online, plus their save files (<world>/playerdata/<uuid>.dat: position, health,
 * effects, tags, persistent data, inventory, game mode, permission level).
 */
public class PlayerList {
    private static final Logger LOGGER = LogManager.getLogger();

    private final MinecraftServer server;
    private final Path playerDataFolder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server, Path playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    /** The players online, in joining order (read-only view). */
    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** The online player with that name (any case), or null. */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    /** The online player with that UUID, or null. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    // ---- host ----

    /** Host: puts the player on the online list. */
    public void addPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Host: takes the player off the online list. */
    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** Host: reads the player's save file into it; false when the player has none yet (first join). */
    public boolean load(ServerPlayer player) {
        Path file = fileOf(player);
        if (!Files.exists(file)) {
            return false;
        }
        try {
            player.load(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()));
            return true;
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Failed to load player data for {}", player.getName().getString(), e);
            return false;
        }
    }

    /** Host: writes the player's save file. */
    public void save(ServerPlayer player) {
        try {
            Files.createDirectories(playerDataFolder);
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), fileOf(player));
        } catch (IOException e) {
            LOGGER.error("Failed to save player data for {}", player.getName().getString(), e);
        }
    }

    /** Host: writes every online player's file. */
    public void saveAll() {
        for (ServerPlayer p : players) {
            save(p);
        }
    }

    private Path fileOf(ServerPlayer player) {
        return playerDataFolder.resolve(player.getUUID() + ".dat");
    }
}
