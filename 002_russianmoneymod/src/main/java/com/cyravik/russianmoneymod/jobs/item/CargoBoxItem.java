/*
 * Defines the loader's cargo box item. It overrides only the display name and the tooltip, both
 * fixed literals that ignore the stack's contents and the client's language setting.
 */
package com.cyravik.russianmoneymod.jobs.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CargoBoxItem extends Item {

    /**
     * Passes the properties through unchanged; stack size and other item settings come from
     * whoever registers the item.
     */
    public CargoBoxItem(Properties props) {
        super(props);
    }

    @Override
    public net.minecraft.network.chat.Component getName(ItemStack stack) {
        // A literal component skips translation, so every stack shows the same gold, bold name.
        return net.minecraft.network.chat.Component.literal("§6§lГрузовой ящик");
    }

    @Override
    public void appendHoverText(ItemStack stack,
                               TooltipContext context,
                               java.util.List<net.minecraft.network.chat.Component> tooltip,
                               net.minecraft.world.item.TooltipFlag flag) {
        // Empty literal lines act as spacers. The box-drawing rows are padded with spaces by hand,
        // so their right borders line up only if the font's glyph widths match.
        tooltip.add(net.minecraft.network.chat.Component.literal(""));
        tooltip.add(net.minecraft.network.chat.Component.literal("§7📦 Рабочий инструмент грузчика"));
        tooltip.add(net.minecraft.network.chat.Component.literal(""));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e┌─────────────────────┐"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e│ Как использовать:                  │"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e├─────────────────────┤"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e│ §f1. Возьмите на §a[СТАРТ]         §e│"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e│ §f2. Отнесите на §c[ФИНИШ]         §e│"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e│ §f3. Получите деньги!              §e│"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§e└─────────────────────┘"));
        tooltip.add(net.minecraft.network.chat.Component.literal(""));
        // These warnings are tooltip text only; this class adds no drop restriction or slowness
        // effect itself.
        tooltip.add(net.minecraft.network.chat.Component.literal("§7⚠ Нельзя выбрасывать!"));
        tooltip.add(net.minecraft.network.chat.Component.literal("§7⚠ Приносит замедление"));
        // Calling super last places any default tooltip lines after the custom ones.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
