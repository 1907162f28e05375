// Stand-in for net.minecraft.world.item.SpawnEggItem (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * A spawn egg: the entity type it stands for and its two colours (base and spots, 0xRRGGBB).
 * The mod spawns its NPCs itself from PlayerInteractEvent.RightClickBlock (NPCSpawnHandler).
 */
public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> type;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor,
                        Item.Properties properties) {
        super(properties);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }
}
