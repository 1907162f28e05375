// Stand-in for net.neoforged.neoforge.network.PacketDistributor (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Direction;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

/**
 * Sends payloads between the server and the in-process clients. Each payload goes through its
 * registered codec (encoded into fresh bytes, decoded into a new object that must use every byte)
 * and is then handed to the registered handler with the receiving side's player.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LogManager.getLogger(PacketDistributor.class);

    private PacketDistributor() {
    }

    /** Server -> the client of one player. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToClient(player, payload);
        for (CustomPacketPayload p : payloads) deliverToClient(player, p);
    }

    /** Client -> server, from the player whose client is being shown. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToServer(payload);
        for (CustomPacketPayload p : payloads) deliverToServer(p);
    }

    private static void deliverToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, Direction.TO_CLIENT);
        LocalPlayer receiver = Minecraft.clientFor(player);
        // Client handlers read Minecraft.getInstance(), so that must be the receiver's client while
        // the handler runs; the view shown before is put back afterwards.
        Minecraft shown = Minecraft.getInstance();
        if (shown.player != receiver) Minecraft.show(player);
        try {
            deliver(registration, payload, receiver);
        } finally {
            Minecraft.makeCurrent(shown);
        }
    }

    private static void deliverToServer(CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, Direction.TO_SERVER);
        LocalPlayer sender = Minecraft.getInstance().player;
        if (sender == null) {
            throw new IllegalStateException("sendToServer(" + payload.type().id() + ") with no client player");
        }
        ServerPlayer receiver = Minecraft.serverPlayerOf(sender);
        if (receiver == null) {
            throw new IllegalStateException("sendToServer(" + payload.type().id() + "): " + sender.getUUID() + " is not on the server");
        }
        deliver(registration, payload, receiver);
    }

    private static Registration<?> lookup(CustomPacketPayload payload, Direction direction) {
        Registration<?> registration = PayloadRegistrar.registration(payload.type().id());
        if (registration == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered");
        }
        if (registration.direction() != direction) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is registered " + registration.direction()
                    + ", cannot be sent " + direction);
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, Player receiver) {
        T typed = (T) payload; // the registration was found by this payload's own type id
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, typed);
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes()
                    + " bytes unread after decoding");
        }
        registration.handler().accept(decoded, new Context(receiver));
    }

    /** The context handed to a handler on the receiving side. */
    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            try {
                work.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Payload work failed on the receiving side of {}", player.getName().getString(), e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}
