// Stand-in for net.neoforged.fml.common.EventBusSubscriber (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

/**
 * A class whose static @SubscribeEvent methods the host registers when the mod with this id loads.
 * Each method goes on the bus its event belongs to (mod-bus events implement IModBusEvent).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid();

    /** The sides to register on; this host runs both sides, so every subscriber is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
}
