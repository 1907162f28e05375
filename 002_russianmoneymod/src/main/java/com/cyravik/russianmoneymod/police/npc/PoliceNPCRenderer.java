package com.cyravik.russianmoneymod.police.npc;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;

/**
 * The police chief is a Villager subclass, so it is drawn with the vanilla villager model and
 * textures (its profession and type pick the outfit).
 */
public class PoliceNPCRenderer extends VillagerRenderer {

    public PoliceNPCRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
