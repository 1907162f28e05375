/*
 * Remembers broken mining spots with the game time they broke and their ore type, and restores the
 * matching spot block once a configured per-ore delay has passed. scheduleRespawn records a break,
 * and tick, called with a server level, checks each pending entry and restores or drops it when
 * due. Pending entries are saved with the world, so respawns continue across restarts.
 */
package com.cyravik.russianmoneymod.jobs.data;

import com.cyravik.russianmoneymod.blocks.ModBlocks;
import com.cyravik.russianmoneymod.core.config.ServerConfig;
import com.cyravik.russianmoneymod.jobs.block.MiningSpotBlock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.NotNull;

public class MiningTracker extends SavedData {
    private static final String DATA_NAME = "russianmoneymod_mining_tracker";

    /**
     * breakTime is in game ticks, from the game time passed to scheduleRespawn.
     */
    private record PendingRespawn(long breakTime, MiningSpotBlock.OreType oreType) {}

    private final Map<BlockPos, PendingRespawn> pendingRespawns = new HashMap<>();

    public static MiningTracker get(Level level) {
        if (level.isClientSide) {
            // On the client a fresh empty tracker is returned on every call, so nothing recorded
            // there persists.
            return new MiningTracker();
        }
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(
                        MiningTracker::new,
                        (tag, provider) -> {
                            MiningTracker mt = new MiningTracker();
                            mt.load(tag);
                            return mt;
                        }
                ),
                DATA_NAME
        );
    }

    private int getRespawnDelayTicks(MiningSpotBlock.OreType oreType) {
        int seconds = switch (oreType) {
            case IRON -> ServerConfig.COMMON.miner.ironRespawnSeconds.get();
            case GOLD -> ServerConfig.COMMON.miner.goldRespawnSeconds.get();
            case DIAMOND -> ServerConfig.COMMON.miner.diamondRespawnSeconds.get();
        };
        // Config values are in seconds and the game runs 20 ticks per second, e.g. 30 seconds
        // becomes 600 ticks.
        return seconds * 20;
    }

    public void scheduleRespawn(BlockPos pos, long currentGameTime, MiningSpotBlock.OreType oreType) {
        // A second break at the same position replaces the earlier entry and restarts its timer.
        pendingRespawns.put(pos, new PendingRespawn(currentGameTime, oreType));
        setDirty();
    }

    public void tick(ServerLevel level) {
        long now = level.getGameTime();
        boolean changed = false;
        var it = pendingRespawns.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            BlockPos pos = entry.getKey();
            PendingRespawn pending = entry.getValue();
            int delayTicks = getRespawnDelayTicks(pending.oreType);
            // The delay is re-read from config on every tick, so a config change also affects
            // entries already pending; e.g. broken at tick 1000 with a 600-tick delay, the spot is
            // due from tick 1600.
            if (now - pending.breakTime >= delayTicks) {
                // The spot is restored only when the position is still air; if something else
                // occupies it, the entry is dropped without placing anything.
                if (level.getBlockState(pos).isAir()) {
                    Block toRestore = switch (pending.oreType) {
                        case IRON -> ModBlocks.MINING_SPOT_IRON.get();
                        case GOLD -> ModBlocks.MINING_SPOT_GOLD.get();
                        case DIAMOND -> ModBlocks.MINING_SPOT_DIAMOND.get();
                    };
                    // Flag 3 updates neighboring blocks and sends the change to clients.
                    level.setBlock(pos, toRestore.defaultBlockState(), 3);
                }
                // Removing through the iterator avoids a concurrent modification error while
                // looping over the map.
                it.remove();
                changed = true;
            }
        }
        // Marking dirty only when an entry was removed avoids needless saves on ticks where
        // nothing was due.
        if (changed) setDirty();
    }

    public void load(CompoundTag tag) {
        // Type 10 reads compound entries; a missing "respawns" key gives an empty list, so nothing
        // is loaded.
        ListTag list = tag.getList("respawns", 10); // TAG_COMPOUND
        for (Tag t : list) {
            CompoundTag ct = (CompoundTag) t;
            BlockPos pos = BlockPos.of(ct.getLong("pos"));
            long time = ct.getLong("time");
            MiningSpotBlock.OreType oreType;
            try {
                oreType = MiningSpotBlock.OreType.valueOf(ct.getString("ore_type"));
            } catch (Exception e) {
                oreType = MiningSpotBlock.OreType.IRON; // Default when missing or unknown
            }
            // load adds to the map without clearing it; get calls it only on a newly constructed
            // tracker.
            pendingRespawns.put(pos, new PendingRespawn(time, oreType));
        }
    }

    @NotNull
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (var entry : pendingRespawns.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.putLong("pos", entry.getKey().asLong());
            ct.putLong("time", entry.getValue().breakTime);
            ct.putString("ore_type", entry.getValue().oreType.name());
            list.add(ct);
        }
        tag.put("respawns", list);
        return tag;
    }
}
