// Stand-in for net.minecraft.server.players.GameProfileCache (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.mojang.authlib.GameProfile;

/**
 * Every player who ever joined (UUID and name), so offline players can be found by name or UUID.
 * Kept in a text file, one "uuid name" per line.
 */
public class GameProfileCache {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String[] parts = line.trim().split(" ", 2);
                    if (parts.length == 2) {
                        remember(new GameProfile(UUID.fromString(parts[0]), parts[1]));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                LOGGER.warn("Failed to load profile cache {}", file, e);
            }
        }
    }

    /** The profile with that name (any case), if it ever joined. */
    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public Optional<GameProfile> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** Remembers the profile and rewrites the file. */
    public void add(GameProfile profile) {
        remember(profile);
        save();
    }

    private void remember(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null) {
            byName.remove(old.getName().toLowerCase(Locale.ROOT));
        }
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    private void save() {
        List<String> lines = new ArrayList<>();
        for (GameProfile p : byId.values()) {
            lines.add(p.getId() + " " + p.getName());
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Failed to save profile cache {}", file, e);
        }
    }
}
