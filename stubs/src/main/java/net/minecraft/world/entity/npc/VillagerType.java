// Stand-in for net.minecraft.world.entity.npc.VillagerType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

/** The biome look of a villager, by name. */
public final class VillagerType {
    private static final Map<String, VillagerType> BY_NAME = new LinkedHashMap<>();

    public static final VillagerType PLAINS = register("plains");

    private final String name;

    private VillagerType(String name) {
        this.name = name;
    }

    private static VillagerType register(String name) {
        VillagerType type = new VillagerType(name);
        BY_NAME.put(name, type);
        return type;
    }

    /** Host: the type saved under this name, PLAINS when unknown. */
    public static VillagerType byName(String name) {
        return BY_NAME.getOrDefault(name, PLAINS);
    }

    @Override
    public String toString() {
        return name;
    }
}
