// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The server's level: the Level data plus its SavedData storage (<world>/data) and the spawn
 * point. Host: {@link #tickLevel()} runs one game tick of every entity in it.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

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

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.spawnPos = pos;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) {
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
     * Host: one tick of this level. Each player: PlayerTickEvent.Pre, tick(), PlayerTickEvent.Post,
     * then it picks up items it touches. Each other entity: EntityTickEvent.Pre (a listener may
     * cancel the tick), tick(), EntityTickEvent.Post. Afterwards every entity's current position
     * becomes its previous-tick position (xo/xOld).
     */
    public void tickLevel() {
        gameTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            if (entity instanceof ServerPlayer player) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                touchItems(player);
            } else {
                EntityTickEvent.Pre pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
                if (!pre.isCanceled() && !entity.isRemoved()) {
                    entity.tick();
                    NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
                }
            }
            entity.setOldPos();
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
