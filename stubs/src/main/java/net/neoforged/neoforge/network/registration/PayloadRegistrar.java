// Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Records payload types with their codec, handler and direction in one host-wide table, which
 * PacketDistributor reads to deliver packets. Registering an id twice is an error.
 */
public class PayloadRegistrar {
    /** Which way a payload may travel. */
    public enum Direction {
        TO_CLIENT, TO_SERVER
    }

    /** Host: one registered payload. */
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler,
            Direction direction,
            String version) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** A payload the server sends and the client handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        return add(new Registration<>(type, codec, handler, Direction.TO_CLIENT, version));
    }

    /** A payload the client sends and the server handles. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        return add(new Registration<>(type, codec, handler, Direction.TO_SERVER, version));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (REGISTERED.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        REGISTERED.put(id, registration);
        return this;
    }

    /** Host: the ids of all registered payloads, in registration order. */
    public static List<ResourceLocation> registeredTypes() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTERED.keySet()));
    }

    /** Host: the registration for a payload id, or null. */
    public static Registration<?> registration(ResourceLocation id) {
        return REGISTERED.get(id);
    }

    /** Host: forgets every registration (a new RegisterPayloadHandlersEvent does this). */
    public static void clearRegistered() {
        REGISTERED.clear();
    }
}
