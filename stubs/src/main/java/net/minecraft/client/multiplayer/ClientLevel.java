// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** One client's view of a dimension: a Level with isClientSide true and no server. */
public class ClientLevel extends Level {

    public ClientLevel(ResourceKey<Level> dimension) {
        super(true, dimension);
    }
}
