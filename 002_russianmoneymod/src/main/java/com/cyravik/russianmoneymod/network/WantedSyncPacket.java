/*
 * Delivers one int wanted level to the client and stores it with WantedHudOverlay.setWantedLevel.
 */
package com.cyravik.russianmoneymod.network;

import com.cyravik.russianmoneymod.client.WantedHudOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class WantedSyncPacket {
    private final int wantedLevel;

    public WantedSyncPacket(int wantedLevel) {
        this.wantedLevel = wantedLevel;
    }

    public WantedSyncPacket(FriendlyByteBuf buf) {
        this.wantedLevel = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(wantedLevel);
    }

    /**
     * The queued work runs the inner Runnable only on the client dist, so on a server the level is
     * ignored. unsafeRunWhenOn takes a supplier of a Runnable, which is why the lambda is nested.
     * Each received value is also printed to standard output.
     */
    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> 
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> {
                    WantedHudOverlay.setWantedLevel(wantedLevel);
                    System.out.println("Received wanted level: " + wantedLevel); // Логируем
                }
            )
        );
        ctx.get().setPacketHandled(true);
        return true;
    }
}
