// Stand-in for net.minecraft.world.ItemInteractionResult (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world;

/** Result of using an item on a block; PASS_TO_DEFAULT_BLOCK_INTERACTION lets the block's own use run next. */
public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public boolean consumesAction() {
        return result().consumesAction();
    }

    public InteractionResult result() {
        switch (this) {
            case SUCCESS:
                return InteractionResult.SUCCESS;
            case CONSUME:
                return InteractionResult.CONSUME;
            case FAIL:
                return InteractionResult.FAIL;
            default:
                return InteractionResult.PASS;
        }
    }
}
