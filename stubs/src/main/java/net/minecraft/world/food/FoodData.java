// Stand-in for net.minecraft.world.food.FoodData (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.food;

/**
 * A player's hunger: food level 0-20 and saturation (never above the food level). This host
 * only fills it by eating; it does not drain over time.
 */
public class FoodData {
    public static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0f;

    public void eat(FoodProperties food) {
        foodLevel = Math.max(0, Math.min(MAX_FOOD, foodLevel + food.nutrition()));
        saturationLevel = Math.max(0.0f, Math.min(foodLevel, saturationLevel + food.saturation()));
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /** Sets the food level (0-20), as hunger over time would leave it. */
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(MAX_FOOD, foodLevel));
    }
}
