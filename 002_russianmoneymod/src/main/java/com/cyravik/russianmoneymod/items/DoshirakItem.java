package com.cyravik.russianmoneymod.items;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Доширак — обычная еда. Eating itself is the game's: an item whose properties carry food is
 * eaten on a held right click.
 */
public class DoshirakItem extends Item {

    /**
     * Nutrition 6 (three drumsticks) with saturation modifier 0.6, a little more than bread (5).
     */
    private static final FoodProperties DOSHIRAK = new FoodProperties.Builder()
            .nutrition(6)
            .saturationModifier(0.6F)
            .build();

    public DoshirakItem() {
        super(new Item.Properties().food(DOSHIRAK));
    }
}
