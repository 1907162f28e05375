/*
 * Uses one item class for three mined resources, chosen by a ResourceType passed at construction.
 * The type selects both the sell price from the server config's miner section and the coloured
 * display name. The tooltip shows that price.
 */
package com.cyravik.russianmoneymod.jobs.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MinedResourceItem extends Item {

    public enum ResourceType {
        IRON, GOLD, DIAMOND
    }

    /**
     * Set once per item instance and shared by every stack of that item.
     */
    private final ResourceType type;

    public MinedResourceItem(Properties properties, ResourceType type) {
        super(properties);
        this.type = type;
    }

    /** Цена продажи ресурса из конфига сервера */
    public int getSellPrice() {
        // The price is read from the config on each call, so the current config value is returned.
        // The switch has no default, so adding a ResourceType constant requires a new case here
        // and in getName.
        return switch (type) {
            case IRON -> com.cyravik.russianmoneymod.core.config.ServerConfig.COMMON.miner.ironPrice.get();
            case GOLD -> com.cyravik.russianmoneymod.core.config.ServerConfig.COMMON.miner.goldPrice.get();
            case DIAMOND -> com.cyravik.russianmoneymod.core.config.ServerConfig.COMMON.miner.diamondPrice.get();
        };
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        return switch (type) {
            case IRON -> net.minecraft.network.chat.Component.literal("§7Добытое железо");
            case GOLD -> net.minecraft.network.chat.Component.literal("§eДобытое золото");
            case DIAMOND -> net.minecraft.network.chat.Component.literal("§bДобытый алмаз");
        };
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                Item.TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        // The price is looked up again each time the tooltip is built, so it follows config
        // changes without caching.
        int price = getSellPrice();
        tooltip.add(net.minecraft.network.chat.Component.literal(
                "§fЦена продажи: §a" + price + "₽"
        ));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
