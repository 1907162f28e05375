// Stand-in for net.minecraft.world.food.FoodProperties (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.food;

/**
 * What eating an item gives: nutrition (hunger points) and saturation. The builder takes a
 * saturation modifier; the saturation gained is nutrition * modifier * 2.
 */
public record FoodProperties(int nutrition, float saturation) {

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        public Builder nutrition(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public Builder saturationModifier(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public FoodProperties build() {
            return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0f);
        }
    }
}
