package com.cyravik.russianmoneymod.work;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.fml.console.Host;

/** Shared steps of the work-job tests: a booted world with config edits, the printed text, the foremen. */
final class Work {
    private Work() {
    }

    /** Boots a world in dir, then replaces "key = old" pairs in the server config and reloads it. */
    static Host boot(Path dir, String... edits) throws IOException {
        Host host = Host.boot(dir.resolve("world"));
        if (edits.length > 0) {
            Path file = dir.resolve("world/serverconfig/FiercyMoney-Config.toml");
            String text = Files.readString(file);
            for (int i = 0; i < edits.length; i += 2) {
                if (!text.contains(edits[i])) {
                    throw new IllegalStateException("config has no '" + edits[i] + "'");
                }
                text = text.replace(edits[i], edits[i + 1]);
            }
            Files.writeString(file, text);
            host.reloadConfigs();
        }
        return host;
    }

    /** Runs each console line and returns everything printed, one line per row. */
    static String run(Host host, String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            for (String out : host.run(line)) {
                sb.append(out).append('\n');
            }
        }
        return sb.toString();
    }

    static List<Villager> withTag(Host host, String tag) {
        return host.server().overworld().getAllEntities().stream()
                .filter(e -> e instanceof Villager && !e.isRemoved() && e.getTags().contains(tag))
                .map(e -> (Villager) e).toList();
    }

    static boolean present(Entity entity) {
        return !entity.isRemoved() && entity.level().getAllEntities().contains(entity);
    }
}
