// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The one server of the stand-in host, single-threaded: one overworld, the player list, the
 * command dispatcher, and a world folder holding data/ (SavedData), playerdata/, entities.dat and
 * usercache.txt.
 * The boot makes it and drives it through the host methods joinPlayer, leavePlayer, tickServer
 * and stopServer.
 */
public class MinecraftServer {
    /** Ticks between automatic saves (5 minutes), as in the game. */
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldPath;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache;
    private final Queue<TickTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, worldPath.resolve("data"));
        this.playerList = new PlayerList(this, worldPath.resolve("playerdata"));
        this.profileCache = new GameProfileCache(worldPath.resolve("usercache.txt"));
        this.overworld.loadEntities(entitiesFile());
    }

    private Path entitiesFile() {
        return worldPath.resolve("entities.dat");
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    /** Registry access for (de)serializing: the host's registries are static, so this carries nothing. */
    public HolderLookup.Provider registryAccess() {
        return HolderLookup.Provider.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Queues a job for the server thread. As in the game, queued jobs run in the idle time between
     * ticks - right away, at the start of the next tickServer() - whatever tick number the task
     * carries (the game only uses that number to force jobs once it lags 3 ticks behind). Any
     * thread may queue one.
     */
    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    // ---- host ----

    /**
     * Host: one server tick. Jobs queued with tell() run first (the idle time since the last
     * tick); then tickCount goes up, ServerTickEvent.Pre is posted, the overworld ticks (players,
     * entities), ServerTickEvent.Post is posted. Every 6000 ticks everything is saved.
     */
    public void tickServer() {
        runPendingTasks();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        overworld.tickLevel();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
        if (tickCount % AUTOSAVE_INTERVAL == 0) {
            saveAll();
        }
    }

    private void runPendingTasks() {
        // Jobs a job queues wait for the next tick, so a job that re-queues itself cannot spin.
        int n = pendingTasks.size();
        for (int i = 0; i < n && !pendingTasks.isEmpty(); i++) {
            pendingTasks.poll().run();
        }
    }

    /**
     * Host: a player joins (offline mode: the UUID comes from the name). A returning player is
     * loaded from its save file; a new one stands at the spawn point in survival. The player is
     * put on the list and into the overworld, gets its client twin, and PlayerLoggedInEvent is
     * posted. Joining again while online returns the online player.
     */
    public ServerPlayer joinPlayer(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer online = playerList.getPlayer(uuid);
        if (online != null) {
            return online;
        }
        GameProfile profile = new GameProfile(uuid, name);
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        if (!playerList.load(player)) {
            BlockPos spawn = overworld.getSharedSpawnPos();
            player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
        profileCache.add(profile);
        playerList.addPlayer(player);
        overworld.addFreshEntity(player);
        Minecraft.clientFor(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * Host: the player leaves: PlayerLoggedOutEvent is posted, the open menu closes, the player's
     * file is written and the player leaves the list, the level and its client.
     */
    public void leavePlayer(ServerPlayer player) {
        if (playerList.getPlayer(player.getUUID()) != player) {
            return;
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        playerList.save(player);
        playerList.removePlayer(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        Minecraft.removeClient(player);
    }

    /** Host: writes every online player's file, the level's entities and every dirty SavedData. */
    public void saveAll() {
        playerList.saveAll();
        overworld.saveEntities(entitiesFile());
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
    }

    /**
     * Host: shuts down as the game does: ServerStoppingEvent, then every player leaves (saved,
     * PlayerLoggedOutEvent), then all SavedData is written.
     */
    public void stopServer() {
        if (!running) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            leavePlayer(player);
        }
        saveAll();
        running = false;
    }
}
