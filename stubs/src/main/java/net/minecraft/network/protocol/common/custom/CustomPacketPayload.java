// Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod packet; its type() names it among the registered payloads. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The id one payload class is registered and sent under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
