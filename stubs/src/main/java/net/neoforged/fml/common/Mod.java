// Stand-in for net.neoforged.fml.common.Mod (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the mod's entry class; the value is the mod id. The host's ModLoader looks for it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
