/*
 * Creates the mod's one network channel and gives the four packet types message ids in the order
 * they are registered.
 */
package com.cyravik.russianmoneymod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Client and server each accept the other side only if it reports protocol version "1", so
     * changing the string makes old and new builds incompatible.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("russianmoneymod", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * Increments after each registration, so the ids run from 0 to 3 in the order below.
     * Reordering the calls changes the ids sent on the wire, and a second call to register would
     * continue from 4.
     */
    private static int id = 0;

    public static void register() {
        INSTANCE.registerMessage(id++, BalanceSyncPacket.class,
            BalanceSyncPacket::encode, 
            BalanceSyncPacket::new, 
            BalanceSyncPacket::handle);
        INSTANCE.registerMessage(id++, ATMOperationPacket.class,
            ATMOperationPacket::encode, 
            ATMOperationPacket::new, 
            ATMOperationPacket::handle);
        INSTANCE.registerMessage(id++, WantedSyncPacket.class,
            WantedSyncPacket::encode,
            WantedSyncPacket::new,
            WantedSyncPacket::handle);
        INSTANCE.registerMessage(id++, WantedRequestPacket.class,
            WantedRequestPacket::encode,
            WantedRequestPacket::new,
            WantedRequestPacket::handle);
    }
}
