// Stand-in for net.minecraft.server.TickTask (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server;

/** A job for the server thread, stamped with a tick number (see MinecraftServer.tell). */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
