// Stand-in for net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/** A player's click with one hand, on air, a block or an entity. */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() {
        return hand;
    }

    /** The clicked block, or the player's own position for clicks on air or entities. */
    public BlockPos getPos() {
        return pos;
    }

    /** The stack in the clicking hand. */
    public ItemStack getItemStack() {
        return getEntity().getItemInHand(hand);
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /** Right click on an entity, posted on the server before the entity and the item react. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }

        /** The result the click reports when the event is canceled. */
        public void setCancellationResult(InteractionResult result) {
            this.cancellationResult = result;
        }

        /** Host: what the click reports when canceled (PASS lets the client go on to the item). */
        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** Right click on a block, posted on the server before the block and the item react. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }

        /** The result the click reports when the event is canceled. */
        public void setCancellationResult(InteractionResult result) {
            this.cancellationResult = result;
        }

        /** Host: what the click reports when canceled (PASS lets the client go on to the item). */
        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }
    }

    /** Right click with an item, posted on the server before Item.use. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }
    }

    /** Right click on air with an empty hand; the game posts it on the client only. */
    public static class RightClickEmpty extends PlayerInteractEvent {
        public RightClickEmpty(Player player, InteractionHand hand) {
            super(player, hand, player.blockPosition());
        }
    }

    /** Left click on a block (start of breaking), posted on the server before Block.attack. */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }
    }
}
