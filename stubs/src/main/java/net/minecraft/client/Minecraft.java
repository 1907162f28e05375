// Stand-in for net.minecraft.client.Minecraft (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The client side of the single-player stand-in. Every joined ServerPlayer has its own client
 * (one Minecraft object): a LocalPlayer twin in a ClientLevel of its own, a screen, a window.
 * {@link #getInstance()} answers for the client being shown (see {@link #show(ServerPlayer)});
 * with nobody shown it is an empty client whose player and level are null.
 */
public class Minecraft {
    private static final Map<UUID, Minecraft> CLIENTS = new LinkedHashMap<>();
    private static final Minecraft NOBODY = new Minecraft(null, null, null);
    private static Minecraft current = NOBODY;

    /** A frame of HUD rendering: the project's layers never read its timing. */
    private static final DeltaTracker FRAME = new DeltaTracker() {
    };

    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public Screen screen;
    private final Window window = new Window(480, 270);
    private final ClientPacketListener connection;
    /** The server the twin's player is on; its player list finds the twin's ServerPlayer. */
    private final MinecraftServer server;

    private Minecraft(LocalPlayer player, ClientLevel level, MinecraftServer server) {
        this.player = player;
        this.level = level;
        this.server = server;
        this.connection = player == null ? null : new ClientPacketListener();
    }

    /**
     * Stand-in for com.mojang.blaze3d.platform.Window, kept inside Minecraft because only
     * getWindow() hands it out: the GUI-scaled size of the game window.
     */
    public static class Window {
        private final int guiScaledWidth;
        private final int guiScaledHeight;

        Window(int guiScaledWidth, int guiScaledHeight) {
            this.guiScaledWidth = guiScaledWidth;
            this.guiScaledHeight = guiScaledHeight;
        }

        public int getGuiScaledWidth() {
            return guiScaledWidth;
        }

        public int getGuiScaledHeight() {
            return guiScaledHeight;
        }
    }

    public static Minecraft getInstance() {
        return current;
    }

    public Window getWindow() {
        return window;
    }

    /** The link to the server; null when no player is in a world. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Shows a screen (laid out for this window), or closes the current one with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    // ---------------------------------------------------------------- host

    /**
     * Host: the client twin of a server player, made on first use: a LocalPlayer with the same
     * profile (UUID and name) and its own persistent data, in a ClientLevel of its own. Each call
     * copies the server player's position to the twin, as the game keeps positions in step.
     */
    public static LocalPlayer clientFor(ServerPlayer serverPlayer) {
        Minecraft mc = clientOf(serverPlayer);
        mc.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        return mc.player;
    }

    private static Minecraft clientOf(ServerPlayer serverPlayer) {
        Minecraft mc = CLIENTS.get(serverPlayer.getUUID());
        if (mc == null) {
            ClientLevel level = new ClientLevel(serverPlayer.level().dimension());
            LocalPlayer twin = new LocalPlayer(level, serverPlayer.getGameProfile());
            // The client knows its player by the server's entity id, as the game sends it.
            twin.setId(serverPlayer.getId());
            level.addFreshEntity(twin);
            mc = new Minecraft(twin, level, serverPlayer.server);
            CLIENTS.put(serverPlayer.getUUID(), mc);
        }
        return mc;
    }

    /** Host: makes this player's client the one {@link #getInstance()} answers for. */
    public static void show(ServerPlayer serverPlayer) {
        clientFor(serverPlayer);
        current = clientOf(serverPlayer);
    }

    /** Host: makes the given client current (a screen acting for its own player). */
    public static void makeCurrent(Minecraft minecraft) {
        current = minecraft == null ? NOBODY : minecraft;
    }

    /** Host: the server player the twin stands for (same UUID), or null if it has left. */
    public static ServerPlayer serverPlayerOf(LocalPlayer localPlayer) {
        Minecraft mc = CLIENTS.get(localPlayer.getUUID());
        if (mc == null) return null;
        return mc.server.getPlayerList().getPlayer(localPlayer.getUUID());
    }

    /** Host: copies the server player's inventory stacks and selected slot into the twin's, and the open menu's slots and data into the twin's menu of the same window. */
    public static void syncInventory(ServerPlayer serverPlayer) {
        Inventory from = serverPlayer.getInventory();
        Inventory to = clientFor(serverPlayer).getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            to.setItem(i, from.getItem(i).copy());
        }
        to.selected = from.selected;
        AbstractContainerMenu open = serverPlayer.containerMenu;
        AbstractContainerMenu twinMenu = clientFor(serverPlayer).containerMenu;
        if (open != null && twinMenu != null && twinMenu.containerId == open.containerId) {
            open.host_sendTo(twinMenu);
        }
    }

    /**
     * Host: the server opened a menu for the player. Builds the client-side menu from the same
     * MenuType for the twin's inventory with the same container id, makes it the twin's open menu
     * and shows the screen bound to that MenuType. Nothing opens when no screen is bound.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openScreenFor(ServerPlayer serverPlayer, AbstractContainerMenu serverMenu, Component title) {
        MenuType<?> type = serverMenu.getType();
        MenuScreens.ScreenConstructor constructor = RegisterMenuScreensEvent.host_screenFor(type);
        if (constructor == null) return;
        Minecraft mc = clientOf(serverPlayer);
        LocalPlayer twin = mc.player;
        AbstractContainerMenu clientMenu = type.create(serverMenu.containerId, twin.getInventory());
        Screen screen = constructor.create(clientMenu, twin.getInventory(), title);
        if (twin.containerMenu != null) {
            twin.containerMenu.removed(twin);
        }
        twin.containerMenu = clientMenu;
        mc.setScreen(screen);
    }

    /**
     * Host: the player's container closed on the server: the twin's client-side menu is removed
     * too (containerMenu becomes null) and its screen closes.
     */
    public static void closeScreenFor(ServerPlayer serverPlayer) {
        Minecraft mc = CLIENTS.get(serverPlayer.getUUID());
        if (mc == null) return;
        AbstractContainerMenu clientMenu = mc.player.containerMenu;
        mc.player.containerMenu = null;
        if (clientMenu != null) {
            clientMenu.removed(mc.player);
        }
        mc.setScreen(null);
    }

    /** Host: the screen the player's client shows, or null. */
    public static Screen screenOf(ServerPlayer serverPlayer) {
        return clientOf(serverPlayer).screen;
    }

    /** Host: forgets the player's client when the player leaves; a later join gets a fresh one. */
    public static void removeClient(ServerPlayer serverPlayer) {
        Minecraft mc = CLIENTS.remove(serverPlayer.getUUID());
        if (mc != null && current == mc) {
            current = NOBODY;
        }
    }

    /**
     * Host: shows the player's client and draws every registered HUD layer, bottom to top, into
     * one fresh GuiGraphics; returns the text lines in draw order. A layer that throws adds one
     * line "! <layer id>: <error>" and the next layers still draw. An image (blit) is a line
     * "[image <texture>]", as a HUD may show only pictures.
     */
    public static List<String> renderHud(ServerPlayer serverPlayer) {
        show(serverPlayer);
        GuiGraphics graphics = new GuiGraphics();
        List<String> errors = new ArrayList<>();
        for (RegisterGuiLayersEvent.Entry entry : RegisterGuiLayersEvent.host_layers()) {
            if (entry.layer() == null) continue;
            try {
                entry.layer().render(graphics, FRAME);
            } catch (RuntimeException e) {
                errors.add("! " + entry.id() + ": " + e);
            }
        }
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.Draw draw : graphics.draws()) {
            if (draw.kind().equals("text")) lines.add(draw.text());
            if (draw.kind().equals("blit")) lines.add("[image " + draw.text() + "]");
        }
        lines.addAll(errors);
        return lines;
    }
}
