// Stand-in for net.neoforged.fml.config.ModConfig (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** One config file a mod registered: its kind, its spec and its file name. */
public class ModConfig {
    /** SERVER configs live in each world's serverconfig/ folder and load when the server starts. */
    public enum Type {
        SERVER
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
