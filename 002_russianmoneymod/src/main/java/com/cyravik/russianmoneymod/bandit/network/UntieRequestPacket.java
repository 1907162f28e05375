/*
 * Carries a right-click in the air by a tied player from the client to the server. The payload has
 * no fields. On arrival, handle queues work that checks the sender is a server player who is still
 * tied, and only then starts BanditManager's untie.
 */
package com.cyravik.russianmoneymod.bandit.network;

import com.cyravik.russianmoneymod.bandit.BanditManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * ПКМ в воздух связанного игрока. RightClickEmpty срабатывает только на клиенте, поэтому клик
 * передаётся на сервер, как WantedRequestPacket.
 */
public record UntieRequestPacket() implements CustomPacketPayload {
    /**
     * The channel id under the mod's namespace that the client and the server both use for this
     * payload.
     */
    public static final CustomPacketPayload.Type<UntieRequestPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "untie_request"));

    /**
     * A unit codec writes no bytes, and decoding always yields this one empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, UntieRequestPacket> STREAM_CODEC =
            StreamCodec.unit(new UntieRequestPacket());

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UntieRequestPacket packet, IPayloadContext ctx) {
        // The check and startUntie are queued onto the main server thread, so BanditManager's
        // state is only read and changed there, not on the network thread.
        ctx.enqueueWork(() -> {
            // Освобождение самим связанным игроком
            if (ctx.player() instanceof ServerPlayer player && BanditManager.isTied(player)) {
                BanditManager.startUntie(player);
            }
        });
    }
}
