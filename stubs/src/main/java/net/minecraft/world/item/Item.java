// Stand-in for net.minecraft.world.item.Item (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * An item type. Behaviour lives in the overridable methods; per-stack data lives in ItemStack.
 * The registry id comes from BuiltInRegistries.ITEM, where Items and the mod's DeferredRegister
 * put every item.
 */
public class Item implements ItemLike {
    /** Block -> its BlockItem, filled by the BlockItem constructor; Block.asItem() reads it. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final int maxStackSize;
    @Nullable
    private final FoodProperties food;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.food = properties.food;
    }

    /** The item made from a block, or Items.AIR when the block has no item. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item == null ? Items.AIR : item;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Right click in the air. A food item is eaten (at once: this host has no use duration) if
     * the player is hungry or in creative; one is used up except in creative. Other items: nothing.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (food == null) {
            return InteractionResultHolder.pass(stack);
        }
        FoodData foodData = player.getFoodData();
        if (!player.isCreative() && !foodData.needsFood()) {
            return InteractionResultHolder.fail(stack);
        }
        if (!level.isClientSide()) {
            foodData.eat(food);
            if (!player.isCreative()) {
                stack.shrink(1);
            }
        }
        return InteractionResultHolder.consume(stack);
    }

    /** Right click on a block. Default: nothing happens. */
    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Right click on a living entity. Default: nothing happens. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Each tick for every stack in a player's inventory (slot within its compartment). Default: nothing. */
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
    }

    /** Extra tooltip lines below the name. Default: none. */
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
    }

    /** Enchantment glint. This host has no enchantments, so only overrides can turn it on. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** "item.<namespace>.<path>" from the registry id ("item.unregistered" before registration). */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Settings given when the item is made. */
    public static class Properties {
        int maxStackSize = 64;
        @Nullable
        FoodProperties food;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** Makes the item edible (see Item.use). */
        public Properties food(FoodProperties food) {
            this.food = food;
            return this;
        }
    }

    /**
     * What a tooltip is built in. NeoForge adds level(): the level it is shown in, if known.
     * A tooltip for a level is built with of(level).
     */
    public interface TooltipContext {
        @Nullable
        default Level level() {
            return null;
        }

        static TooltipContext of(@Nullable Level level) {
            return new TooltipContext() {
                @Override
                public Level level() {
                    return level;
                }
            };
        }
    }
}
