/*
 * Builds on the server one NBT snapshot of seven persistent-data keys and the saved state of the
 * farm, loader and transport managers, and on the client writes it back over the local player's
 * data and the managers' client copies. Server and client both walk PLAYER_KEYS, so the one list
 * decides what is sent and what is cleared.
 */
package com.cyravik.russianmoneymod.core.network;

import com.cyravik.russianmoneymod.jobs.data.FarmManager;
import com.cyravik.russianmoneymod.jobs.data.LoaderProgressManager;
import com.cyravik.russianmoneymod.jobs.data.TransportManager;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * What the HUD layers read and only the server holds: the player's job and jail flags from his
 * persistent data, and the farm, loader and transport data. Sent from JailTimer's HUD update.
 */
public record HudSyncPacket(CompoundTag data) implements CustomPacketPayload {
    public static final Type<HudSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "hud_sync"));

    public static final StreamCodec<FriendlyByteBuf, HudSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeNbt(packet.data),
            buf -> new HudSyncPacket(buf.readNbt())
    );

    /**
     * Adding a key here is enough for it to be both sent and cleared on the client, since of and
     * handle loop over this same array.
     */
    private static final String[] PLAYER_KEYS = {"rm_has_loader_job", "rm_earned_money", "rm_has_miner_job",
            "rm_miner_earned", "rm_miner_blocks", "jail_time", "jail_reason"};

    public static HudSyncPacket of(ServerPlayer player) {
        CompoundTag playerData = new CompoundTag();
        for (String key : PLAYER_KEYS) {
            // A key the server player lacks is left out of the packet instead of being sent empty.
            if (player.getPersistentData().contains(key)) {
                playerData.put(key, player.getPersistentData().get(key).copy());
            }
        }
        CompoundTag data = new CompoundTag();
        data.put("player", playerData);
        // Each manager writes its whole state into a fresh tag, the same output that save
        // produces, under its own sub-tag.
        data.put("farm", FarmManager.get(player.level()).save(new CompoundTag(), player.registryAccess()));
        data.put("loader", LoaderProgressManager.get(player.level()).save(new CompoundTag(), player.registryAccess()));
        data.put("transport", TransportManager.get(player.level()).save(new CompoundTag(), player.registryAccess()));
        return new HudSyncPacket(data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HudSyncPacket packet, IPayloadContext ctx) {
        // enqueueWork runs the body on the client main thread rather than the network thread that
        // decoded the packet.
        ctx.enqueueWork(() -> {
            CompoundTag persistent = ctx.player().getPersistentData();
            // merge only adds or overwrites keys, so without this removal a key the server no
            // longer has, such as jail_time after release, would stay on the client.
            for (String key : PLAYER_KEYS) {
                persistent.remove(key);
            }
            persistent.merge(packet.data.getCompound("player"));
            // getCompound yields an empty tag when the sub-tag is absent, so each load is always
            // given a tag.
            FarmManager.CLIENT_INSTANCE.load(packet.data.getCompound("farm"));
            LoaderProgressManager.CLIENT_INSTANCE.load(packet.data.getCompound("loader"));
            TransportManager.CLIENT_INSTANCE.load(packet.data.getCompound("transport"));
        });
    }
}
