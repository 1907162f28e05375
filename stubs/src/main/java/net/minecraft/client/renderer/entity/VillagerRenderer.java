// Stand-in for net.minecraft.client.renderer.entity.VillagerRenderer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;

/** The villager renderer; draws nothing here, and names the plain villager texture. */
public class VillagerRenderer extends EntityRenderer<Villager> {
    private static final ResourceLocation VILLAGER_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");

    public VillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(Villager entity) {
        return VILLAGER_TEXTURE;
    }
}
