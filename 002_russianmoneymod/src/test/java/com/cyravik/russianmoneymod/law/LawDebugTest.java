package com.cyravik.russianmoneymod.law;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.console.Host;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LawDebugTest {
    @TempDir Path dir;
    @Test void debug() throws Exception {
        Host host = Host.boot(dir.resolve("world"));
        host.join("Admin"); host.run("op Admin"); host.join("Bob");
        host.run("Admin /police su Bob 3 x");
        for (var e : RegisterGuiLayersEvent.host_layers()) System.out.println("LAYER " + e.id() + " " + e.layer());
        System.out.println("HUD " + Minecraft.renderHud(host.player("Bob")));
        Minecraft.show(host.player("Bob"));
        System.out.println("MC " + Minecraft.getInstance().player + " " + Minecraft.getInstance().level);
        host.stop();
    }
}
