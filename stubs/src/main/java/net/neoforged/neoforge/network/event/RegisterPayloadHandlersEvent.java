// Stand-in for net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.network.event;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Posted once on the mod bus at boot so mods register their payloads. Creating the event starts a
 * new registration round: the payloads of any earlier round are forgotten.
 */
public class RegisterPayloadHandlersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    public RegisterPayloadHandlersEvent() {
        PayloadRegistrar.clearRegistered();
    }

    /** A registrar whose registrations carry the given protocol version. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
