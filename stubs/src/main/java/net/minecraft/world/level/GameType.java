// Stand-in for net.minecraft.world.level.GameType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    /** Unknown ids fall back to SURVIVAL, as the game does. */
    public static GameType byId(int id) {
        for (GameType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return SURVIVAL;
    }

    /** Host helper for the console: "creative" -> CREATIVE, or null if no mode has that name. */
    public static GameType byName(String name) {
        for (GameType t : values()) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
