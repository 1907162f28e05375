// Stand-in for net.minecraft.client.player.LocalPlayer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/**
 * The client's own player: the twin of a ServerPlayer (same profile, so same UUID and name) with
 * its own persistent data and inventory copy, living in the client's ClientLevel.
 * Made by Minecraft.clientFor.
 */
public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
