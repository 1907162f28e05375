// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler is told about the packet it handles. */
public interface IPayloadContext {
    /** The receiving side's player: the client twin (LocalPlayer) or the sending ServerPlayer. */
    Player player();

    /**
     * Runs the work on the receiving side's main thread. Host: server and client share the one
     * thread that delivered the packet, so it runs at once; the future is already done (or failed).
     */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
