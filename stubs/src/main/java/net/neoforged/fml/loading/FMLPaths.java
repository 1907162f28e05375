// Stand-in for net.neoforged.fml.loading.FMLPaths (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders of the run: GAMEDIR is the run folder (the world folder's parent), CONFIGDIR its config/. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Host: sets the run folder (done by the ModLoader before the mod is constructed). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath().normalize();
    }
}
