// Stand-in for net.minecraft.world.food.FoodProperties (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.food;

public class FoodProperties {
}
