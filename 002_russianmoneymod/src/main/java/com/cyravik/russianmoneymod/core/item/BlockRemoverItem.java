package com.cyravik.russianmoneymod.core.item;

import com.cyravik.russianmoneymod.RussianMoneyMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Удалитель блоков: ПКМ по неразрушимому блоку мода (банкомат, старт/финиш грузчика, тюремные
 * стены и двери) убирает его. Ordinary and vanilla blocks are left alone.
 *
 * The work is done in the right-click event rather than in useOn: useOn only runs when the block
 * itself does not take the click, and the ATM (opens its menu) and the prison door (refuses
 * anyone not jailed) always take it. The event comes before both.
 */
@EventBusSubscriber(modid = "russianmoneymod")
public class BlockRemoverItem extends Item {

    public BlockRemoverItem(Properties properties) {
        super(properties);
    }

    /**
     * HIGHEST and cancelled, so neither the block's own use nor other handlers (loader blocks,
     * spawn eggs) run for the block being removed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // Fires once per hand; only the hand that holds the remover acts.
        if (!(player.getItemInHand(event.getHand()).getItem() instanceof BlockRemoverItem)) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        // Strength -1 is how ModBlocks makes a block unbreakable; the namespace keeps vanilla
        // unbreakables (bedrock, barriers) and other mods' blocks out.
        boolean removable = state.getDestroySpeed(level, pos) < 0
                && id != null && RussianMoneyMod.MODID.equals(id.getNamespace());
        if (!removable) {
            if (!level.isClientSide()) {
                player.displayClientMessage(Component.literal("§c✖ Удалять можно только неразрушимые блоки мода"), true);
            }
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (level.isClientSide()) return;

        // The blocks have no loot table, so removing drops nothing.
        level.removeBlock(pos, false);
        player.sendSystemMessage(Component.literal("§a✓ Блок §e" + id.getPath() + " §aудалён §7("
                + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ")"));
    }
}
