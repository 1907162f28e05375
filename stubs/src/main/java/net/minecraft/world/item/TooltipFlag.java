// Stand-in for net.minecraft.world.item.TooltipFlag (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.item;

/** The kind of tooltip asked for. The host shows NORMAL (not the advanced F3+H) tooltips. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
        @Override
        public String toString() {
            return "NORMAL";
        }
    };
}
