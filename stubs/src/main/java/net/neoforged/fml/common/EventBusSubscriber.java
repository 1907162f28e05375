// Stand-in for net.neoforged.fml.common.EventBusSubscriber (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * A class whose static @SubscribeEvent methods the host registers when the mod with this id loads,
 * on the bus named here: the game bus (NeoForge.EVENT_BUS) unless it says MOD. A bus refuses the
 * other's events (mod-bus events implement IModBusEvent), so loading fails on a wrong bus.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid();

    /** The sides to register on; this host runs both sides, so every subscriber is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    Bus bus() default Bus.GAME;

    enum Bus {
        GAME,
        MOD
    }
}
