// Stand-in for net.neoforged.neoforge.client.event.EntityRenderersEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Client-start events about entity renderers (posted on the mod bus). */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {

    /**
     * Lets mods bind a renderer factory to each entity type. The bindings are shared by the whole
     * process; constructing the event starts afresh. Host: {@link #host_rendererFor(EntityType)}.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new HashMap<>();

        public RegisterRenderers() {
            RENDERERS.clear();
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                                                             EntityRendererProvider<T> entityRendererProvider) {
            RENDERERS.put(entityType, entityRendererProvider);
        }

        /** Host: the renderer factory bound to the entity type, or null when none is. */
        public static EntityRendererProvider<?> host_rendererFor(EntityType<?> entityType) {
            return RENDERERS.get(entityType);
        }
    }
}
