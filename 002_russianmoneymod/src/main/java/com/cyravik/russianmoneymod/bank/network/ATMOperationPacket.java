/*
 * Carries an ATM request from the client to the server as two ints, an operation code and an
 * amount. The codec writes them and reads them back in the same order. handle queues the work,
 * then routes code 0 to deposit and code 1 to withdraw on the player's open ATMMenu; any other
 * code, or any other open menu, does nothing.
 */
package com.cyravik.russianmoneymod.bank.network;

import com.cyravik.russianmoneymod.bank.gui.ATMMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ATMOperationPacket(int operation, int amount) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ATMOperationPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "atm_operation"));

    /**
     * The reader's constructor arguments are evaluated left to right, so the first int read
     * becomes operation and the second becomes amount, matching the write order.
     */
    public static final StreamCodec<FriendlyByteBuf, ATMOperationPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeInt(packet.operation());
                buf.writeInt(packet.amount());
            },
            buf -> new ATMOperationPacket(buf.readInt(), buf.readInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ATMOperationPacket packet, IPayloadContext ctx) {
        // Deferred through enqueueWork so the player's menu is touched on the main game thread
        // rather than the network thread.
        ctx.enqueueWork(() -> {
            // The cast to ServerPlayer means this handler only fits packets received on the
            // server.
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) return;

            AbstractContainerMenu container = player.containerMenu;
            // A packet that arrives after the ATM screen has closed finds a different menu and is
            // dropped.
            if (container instanceof ATMMenu atm) {
                if (packet.operation() == 0) {
                    atm.deposit(packet.amount());
                } else if (packet.operation() == 1) {
                    atm.withdraw(packet.amount());
                }
            }
        });
    }
}
