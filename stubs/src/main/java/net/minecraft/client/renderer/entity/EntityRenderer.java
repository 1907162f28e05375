// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** Draws entities of one type. Nothing is drawn here. */
public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
