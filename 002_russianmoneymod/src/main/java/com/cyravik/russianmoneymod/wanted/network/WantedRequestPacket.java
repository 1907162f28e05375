/*
 * Empty client-to-server request for the sender's current wanted level. The server answers with a
 * WantedSyncPacket that carries that level, or 0 when the player has no wanted record.
 */
package com.cyravik.russianmoneymod.wanted.network;

import com.cyravik.russianmoneymod.wanted.data.WantedSystem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WantedRequestPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WantedRequestPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "wanted_request"));

    /**
     * The unit codec writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<FriendlyByteBuf, WantedRequestPacket> STREAM_CODEC =
            StreamCodec.unit(new WantedRequestPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WantedRequestPacket packet, IPayloadContext ctx) {
        // The work is queued onto the main server thread, so the saved wanted data is read off the
        // network thread.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;

            int level = 0;
            // The lookup uses the sending player's UUID in the wanted data for the level they are
            // currently in.
            WantedSystem.WantedPlayer wanted = WantedSystem.get(player.level()).getWanted(player.getUUID());
            if (wanted != null) {
                level = wanted.level.getLevel();
            }

            PacketDistributor.sendToPlayer(player, new WantedSyncPacket(level));
        });
    }
}
