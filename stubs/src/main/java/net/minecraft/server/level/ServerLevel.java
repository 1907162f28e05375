// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The server's level: the Level data plus its SavedData storage (<world>/data), the spawn point
 * (0 64 0) and the chunks loaded so far. Host: {@link #tickLevel()} runs one game tick of every
 * entity in it; saveEntities / loadEntities keep the non-player entities in one file across
 * restarts.
 */
public class ServerLevel extends Level {
    private static final Logger LOGGER = LogManager.getLogger();
    /** Chunks loaded around each player in every direction, the game's default view distance. */
    private static final int VIEW_DISTANCE = 10;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final BlockPos spawnPos = new BlockPos(0, 64, 0);
    private final Set<ChunkPos> loadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(false, dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    /** Nobody watches particles here; returns the count asked for. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return count;
    }

    /**
     * Host: one tick of this level. First the chunks around players load (ChunkEvent.Load for
     * new ones). Each player: PlayerTickEvent.Pre, tick(), PlayerTickEvent.Post, then it picks up
     * items it touches, then its current position becomes its previous-tick position (xo/xOld).
     * Each other entity: first that previous-tick position is recorded, as the game's
     * tickNonPassenger does, then EntityTickEvent.Pre (a listener may cancel the tick), tick(),
     * EntityTickEvent.Post.
     */
    public void tickLevel() {
        gameTime++;
        for (ServerPlayer player : players()) {
            loadChunksAround(player);
        }
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof ServerPlayer player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                touchItems(player);
                player.setOldPos();
            } else {
                entity.setOldPos();
                EntityTickEvent.Pre pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
                if (!pre.isCanceled() && !entity.isRemoved()) {
                    entity.tick();
                    NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                }
            }
        }
    }

    /** Host: writes every entity but the players (they have their own files) to the file. */
    public void saveEntities(Path file) {
        ListTag list = new ListTag();
        for (Entity entity : getAllEntities()) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (entity instanceof Player || entity.isRemoved() || id == null) {
                continue;
            }
            CompoundTag tag = entity.saveWithoutId(new CompoundTag());
            tag.putString("id", id.toString());
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            LOGGER.error("Could not save entities to {}", file, e);
        }
    }

    /** Host: makes and adds the entities saved in the file, if there is one. */
    public void loadEntities(Path file) {
        if (!Files.exists(file)) {
            return;
        }
        try {
            ListTag list = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getList("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.getCompound(i);
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(tag.getString("id")));
                Entity entity = type == null ? null : type.create(this);
                if (entity == null) {
                    LOGGER.warn("Skipping saved entity of unknown type {}", tag.getString("id"));
                    continue;
                }
                entity.load(tag);
                addFreshEntity(entity);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load entities from {}", file, e);
        }
    }

    /**
     * The chunks within view distance of a player count as loaded; the first time one is,
     * ChunkEvent.Load is posted for it (once per server run - there is no unloading).
     */
    private void loadChunksAround(ServerPlayer player) {
        ChunkPos center = new ChunkPos(player.blockPosition());
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                ChunkPos pos = new ChunkPos(center.x + dx, center.z + dz);
                if (loadedChunks.add(pos)) {
                    NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, new ChunkAccess(pos)));
                }
            }
        }
    }

    /** Items within a block sideways and half a block up/down of the player's hitbox are touched. */
    private void touchItems(ServerPlayer player) {
        if (player.isRemoved() || player.isSpectator()) {
            return;
        }
        AABB box = player.getBoundingBox();
        AABB reach = new AABB(box.minX - 1.0, box.minY - 0.5, box.minZ - 1.0, box.maxX + 1.0, box.maxY + 0.5, box.maxZ + 1.0);
        for (ItemEntity item : getEntitiesOfClass(ItemEntity.class, reach)) {
            item.playerTouch(player);
        }
    }
}
