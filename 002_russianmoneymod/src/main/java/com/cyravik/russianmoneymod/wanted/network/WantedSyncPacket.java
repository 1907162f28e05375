/*
 * Server-to-client message that carries one wanted level as a 4-byte int. On receipt it stores the
 * value in WantedHudOverlay, which then draws that many stars.
 */
package com.cyravik.russianmoneymod.wanted.network;

import com.cyravik.russianmoneymod.wanted.gui.WantedHudOverlay;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WantedSyncPacket(int wantedLevel) implements CustomPacketPayload {
    public static final Type<WantedSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "wanted_sync"));

    /**
     * Encoding and decoding must stay in step: one writeInt is paired with exactly one readInt.
     */
    public static final StreamCodec<FriendlyByteBuf, WantedSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.wantedLevel),
            buf -> new WantedSyncPacket(buf.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WantedSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The distribution check keeps the client-only HUD class from being reached when this
            // code runs on a dedicated server.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                WantedHudOverlay.setWantedLevel(packet.wantedLevel);
            }
        });
    }
}
