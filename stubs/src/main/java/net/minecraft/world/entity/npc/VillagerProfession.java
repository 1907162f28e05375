// Stand-in for net.minecraft.world.entity.npc.VillagerProfession (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.entity.npc;

import java.util.LinkedHashMap;
import java.util.Map;

/** A villager's job, by name. */
public final class VillagerProfession {
    private static final Map<String, VillagerProfession> BY_NAME = new LinkedHashMap<>();

    public static final VillagerProfession NONE = register("none");
    public static final VillagerProfession FARMER = register("farmer");

    private final String name;

    private VillagerProfession(String name) {
        this.name = name;
    }

    private static VillagerProfession register(String name) {
        VillagerProfession profession = new VillagerProfession(name);
        BY_NAME.put(name, profession);
        return profession;
    }

    /** Host: the profession saved under this name, NONE when unknown. */
    public static VillagerProfession byName(String name) {
        return BY_NAME.getOrDefault(name, NONE);
    }

    @Override
    public String toString() {
        return name;
    }
}
