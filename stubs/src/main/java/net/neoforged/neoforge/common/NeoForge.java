// Stand-in for net.neoforged.neoforge.common.NeoForge (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

/** Holds the game event bus (the real net.neoforged:bus EventBus). Mod-bus events are refused on it (listen and post). */
public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type)) {
                    throw new IllegalArgumentException(type.getSimpleName()
                            + " is a mod-bus event (IModBusEvent) and cannot be used on NeoForge.EVENT_BUS");
                }
            })
            .checkTypesOnDispatch()
            .build();
}
