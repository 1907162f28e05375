// Stand-in for com.mojang.authlib.GameProfile (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
