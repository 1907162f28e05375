// Stand-in for net.minecraft.world.level.GameType (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0),
    CREATIVE(1),
    ADVENTURE(2),
    SPECTATOR(3);

    private final int id;
    GameType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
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
}
