// Stand-in for net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

/** Events about a player touching an item lying on the ground. */
public abstract class ItemEntityPickupEvent extends Event {
    private final Player player;
    private final ItemEntity itemEntity;

    protected ItemEntityPickupEvent(Player player, ItemEntity itemEntity) {
        this.player = player;
        this.itemEntity = itemEntity;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemEntity getItemEntity() {
        return itemEntity;
    }

    /** Posted before the item goes into the player's inventory; listeners may forbid or force the pickup. */
    public static class Pre extends ItemEntityPickupEvent {
        private TriState canPickup = TriState.DEFAULT;

        public Pre(Player player, ItemEntity itemEntity) {
            super(player, itemEntity);
        }

        /** Host (ItemEntity): FALSE forbids the pickup, TRUE forces it, DEFAULT leaves it to the game. */
        public TriState canPickup() {
            return canPickup;
        }
    }

    /** Posted after (some of) the item went into the player's inventory. */
    public static class Post extends ItemEntityPickupEvent {
        public Post(Player player, ItemEntity itemEntity, ItemStack originalStack) {
            super(player, itemEntity);
        }
    }
}
