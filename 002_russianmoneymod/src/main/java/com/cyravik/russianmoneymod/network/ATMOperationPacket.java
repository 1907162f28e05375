/*
 * Carries an ATM request from a client as two ints, an operation code and an amount, and applies
 * it on the server to the sender's open ATMMenu.
 */
package com.cyravik.russianmoneymod.network;

import com.cyravik.russianmoneymod.wallet.ATMMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;

public class ATMOperationPacket {
    private final int operation;
    private final int amount;

    public ATMOperationPacket(int operation, int amount) {
        this.operation = operation;
        this.amount = amount;
    }

    /**
     * Reads the fields in the same order that encode writes them, so changing either order breaks
     * decoding.
     */
    public ATMOperationPacket(FriendlyByteBuf buf) {
        this.operation = buf.readInt();
        this.amount = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(operation);
        buf.writeInt(amount);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Drops requests with no sender or with a zero or negative amount, and does nothing
            // unless f_36096_ is an ATMMenu. Only code 0 (deposit) and code 1 (withdraw) act, and
            // any other code is ignored.
            if (player != null && amount > 0) {
                AbstractContainerMenu container = player.f_36096_;
                if (container instanceof ATMMenu menu) {
                    if (operation == 0) {
                        menu.deposit(amount);
                    } else if (operation == 1) {
                        menu.withdraw(amount);
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
