/*
 * Registers the mod's six network payloads with NeoForge when the mod event bus fires payload
 * registration. Each payload is bound to its type, its stream codec and a lambda that forwards to
 * that payload's static handle method, so decoding and handling stay inside the payload classes.
 * Three are declared server to client (balance, wanted and HUD sync) and three client to server
 * (ATM operation, wanted request, untie request).
 */
package com.cyravik.russianmoneymod.core.network;

import com.cyravik.russianmoneymod.bandit.network.UntieRequestPacket;
import com.cyravik.russianmoneymod.bank.network.ATMOperationPacket;
import com.cyravik.russianmoneymod.bank.network.BalanceSyncPacket;
import com.cyravik.russianmoneymod.wanted.network.WantedRequestPacket;
import com.cyravik.russianmoneymod.wanted.network.WantedSyncPacket;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Subscribing on the mod bus is what makes register run; without this annotation none of these
 * payloads would be registered.
 */
@EventBusSubscriber(modid = "russianmoneymod", bus = EventBusSubscriber.Bus.MOD)
public class PacketHandler {

    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // "1" is the protocol version for all payloads; client and server must register the
        // same string, so change it whenever a codec's wire layout changes.
        final PayloadRegistrar registrar = event.registrar("1");

        // Сервер → Клиент
        registrar.playToClient(
                BalanceSyncPacket.TYPE,
                BalanceSyncPacket.STREAM_CODEC,
                (payload, context) -> BalanceSyncPacket.handle(payload, context)
        );

        registrar.playToClient(
                WantedSyncPacket.TYPE,
                WantedSyncPacket.STREAM_CODEC,
                (payload, context) -> WantedSyncPacket.handle(payload, context)
        );

        // HudSyncPacket has no import because it lives in this same package.
        registrar.playToClient(
                HudSyncPacket.TYPE,
                HudSyncPacket.STREAM_CODEC,
                (payload, context) -> HudSyncPacket.handle(payload, context)
        );

        // Клиент → Сервер
        registrar.playToServer(
                ATMOperationPacket.TYPE,
                ATMOperationPacket.STREAM_CODEC,
                (payload, context) -> ATMOperationPacket.handle(payload, context)
        );

        // Client-to-server payloads: these handlers run on the server for data the client sent.
        registrar.playToServer(
                WantedRequestPacket.TYPE,
                WantedRequestPacket.STREAM_CODEC,
                (payload, context) -> WantedRequestPacket.handle(payload, context)
        );

        registrar.playToServer(
                UntieRequestPacket.TYPE,
                UntieRequestPacket.STREAM_CODEC,
                (payload, context) -> UntieRequestPacket.handle(payload, context)
        );
    }
}
