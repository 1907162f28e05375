// Stand-in for net.minecraft.client.renderer.entity.VillagerRenderer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.npc.Villager;

/** The villager renderer; draws nothing here. */
public class VillagerRenderer extends EntityRenderer<Villager> {
    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
