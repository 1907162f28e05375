// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Posted once on the mod bus at client start so mods can add HUD layers. The layers are kept in
 * one ordered list (bottom to top), shared by the whole process; the game's own layers are in it
 * as ids with no drawing (null layer). Constructing the event starts a fresh list.
 * Host: {@link #host_layers()}.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {

    /** One HUD layer: its id, and what it draws (null for the game's own layers). */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private static final List<Entry> LAYERS = new ArrayList<>();
    /** Which layer each mod layer was placed above, to keep same-anchor layers in order. */
    private static final Map<ResourceLocation, ResourceLocation> ABOVE = new LinkedHashMap<>();

    public RegisterGuiLayersEvent() {
        LAYERS.clear();
        ABOVE.clear();
        LAYERS.add(new Entry(VanillaGuiLayers.HOTBAR, null));
    }

    /**
     * Places the layer right above {@code other}, and above any layers registered above
     * {@code other} before it, so those keep their registration order.
     */
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        if (indexOf(id) >= 0) {
            throw new IllegalStateException("Layer already registered: " + id);
        }
        int at = indexOf(other);
        if (at < 0) {
            throw new IllegalArgumentException("No layer " + other + " to place " + id + " above");
        }
        int insert = at + 1;
        while (insert < LAYERS.size() && other.equals(ABOVE.get(LAYERS.get(insert).id()))) {
            insert++;
        }
        LAYERS.add(insert, new Entry(id, layer));
        ABOVE.put(id, other);
    }

    private static int indexOf(ResourceLocation id) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(id)) return i;
        }
        return -1;
    }

    /** Host: all layers bottom to top (the game's own ones with a null layer). */
    public static List<Entry> host_layers() {
        return Collections.unmodifiableList(LAYERS);
    }
}
