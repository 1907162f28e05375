// Stand-in for net.minecraft.world.entity.ai.attributes.DefaultAttributes (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * Attribute sets per living entity type: the vanilla ones, plus those mods add through
 * EntityAttributeCreationEvent (the event's put() calls DefaultAttributes.put).
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    private static void ensureVanilla() {
        if (SUPPLIERS.isEmpty()) {
            SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
            SUPPLIERS.put(EntityType.VILLAGER, Villager.createAttributes().build());
        }
    }

    /** The type's attribute set; a living type nobody registered gets the plain living defaults. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        ensureVanilla();
        AttributeSupplier supplier = SUPPLIERS.get(type);
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    /** Host: registers (or replaces) the attribute set of an entity type. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        ensureVanilla();
        SUPPLIERS.put(type, supplier);
    }
}
