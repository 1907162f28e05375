// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Makes the renderer for one entity type, e.g. {@code PoliceNPCRenderer::new}. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is built with. Nothing is drawn here, so it carries no models or textures. */
    class Context {
        public Context() {
        }
    }
}
