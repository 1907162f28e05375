/*
 * Sends a single int balance to the client, where the handler writes it into the local player's
 * open ATMMenu through setClientBalance.
 */
package com.cyravik.russianmoneymod.network;

import com.cyravik.russianmoneymod.wallet.ATMMenu;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class BalanceSyncPacket {
    private final int balance;

    public BalanceSyncPacket(int balance) {
        this.balance = balance;
    }

    public BalanceSyncPacket(FriendlyByteBuf buf) {
        this.balance = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(balance);
    }

    /**
     * Runs the update as queued work and discards the balance if there is no local player or if
     * f_36096_ is not an ATMMenu. Returns true and, unlike ATMOperationPacket and
     * WantedSyncPacket, does not call setPacketHandled.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                AbstractContainerMenu container = player.f_36096_;
                if (container instanceof ATMMenu atm) {
                    atm.setClientBalance(this.balance);
                }
            }
        });
        return true;
    }
}
