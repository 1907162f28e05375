// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * A player's game mode, and the server side of the player's clicks on blocks and with items:
 * destroyBlock (left click until broken), useItemOn (right click on a block), useItem (right click
 * in the air). Each posts the NeoForge event first, as the game does.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** False when the player already is in that mode. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = type;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    /**
     * The player breaks the block: LeftClickBlock (cancelable) and Block.attack, then BreakEvent
     * (cancelable), playerWillDestroy, removal, and - outside creative - playerDestroy (drops).
     * Adventure and spectator players cannot break blocks. True if the block was removed.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || gameModeForPlayer == GameType.ADVENTURE || gameModeForPlayer == GameType.SPECTATOR) {
            return false;
        }
        PlayerInteractEvent.LeftClickBlock click = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos));
        if (click.isCanceled()) {
            return false;
        }
        state.attack(level, pos, player);
        state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player));
        if (event.isCanceled()) {
            return false;
        }
        ItemStack tool = player.getMainHandItem().copy();
        BlockState removedState = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !isCreative()) {
            removedState.getBlock().playerDestroy(level, player, pos, removedState, null, tool);
        }
        return removed;
    }

    /**
     * Right click with the stack in the air: RightClickItem (cancelable), then Item.use; the stack
     * the item hands back replaces the one in the hand.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) {
            return InteractionResult.PASS;
        }
        int countBefore = stack.getCount();
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        ItemStack after = result.getObject();
        if (after != stack || after.getCount() != countBefore) {
            player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
        }
        return result.getResult();
    }

    /**
     * Right click on a block: RightClickBlock (cancelable, with its own result), then the block's
     * useItemOn (and useWithoutItem when the block passes to its default for the main hand), then
     * the item's useOn.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hitResult) {
        BlockPos pos = hitResult.getBlockPos();
        if (gameModeForPlayer == GameType.SPECTATOR) {
            return InteractionResult.PASS;
        }
        PlayerInteractEvent.RightClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        BlockState state = level.getBlockState(pos);
        ItemStack held = stack.copy();
        ItemInteractionResult blockResult = state.useItemOn(stack, level, player, hand, hitResult);
        if (blockResult.consumesAction()) {
            return blockResult.result();
        }
        if (blockResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            InteractionResult plain = state.useWithoutItem(level, player, hitResult);
            if (plain.consumesAction()) {
                return plain;
            }
        }
        if (held.isEmpty()) {
            return InteractionResult.PASS;
        }
        InteractionResult itemResult = stack.getItem().useOn(new UseOnContext(player, hand, hitResult));
        if (stack.isEmpty()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return itemResult;
    }
}
