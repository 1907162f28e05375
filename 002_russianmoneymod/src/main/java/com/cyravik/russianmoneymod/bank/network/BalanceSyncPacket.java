/*
 * Carries a single int balance from the server to the client. handle queues work on the client,
 * takes the local player from the Minecraft singleton and, if that player's open menu is an
 * ATMMenu, passes the value to setClientBalance. If no player exists or another menu is open, the
 * value is discarded.
 */
package com.cyravik.russianmoneymod.bank.network;

import com.cyravik.russianmoneymod.bank.gui.ATMMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BalanceSyncPacket(int balance) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<BalanceSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("russianmoneymod", "balance_sync"));

    /**
     * One int is written and read back, so both ends must agree on this single field.
     */
    public static final StreamCodec<FriendlyByteBuf, BalanceSyncPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeInt(packet.balance()),
            buf -> new BalanceSyncPacket(buf.readInt())
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BalanceSyncPacket packet, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Reads the client singleton, so this handler only works on the client side, where
            // Minecraft.getInstance() has a local player.
            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) return;

            AbstractContainerMenu container = player.containerMenu;
            // A balance that arrives after the ATM menu has closed is ignored rather than stored.
            if (container instanceof ATMMenu atm) {
                atm.setClientBalance(packet.balance());
            }
        });
    }
}
