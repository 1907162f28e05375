// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * The host's registries. Vanilla constants register themselves with minecraft: ids when their
 * class loads; each registry loads that class before its first lookup. ITEM and BLOCK answer
 * minecraft:air for unknown ids.
 */
public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();

    public static final Registry<Item> ITEM = make(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<Block> BLOCK = make(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.ENTITY_TYPE, null, "net.minecraft.world.entity.EntityType");
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU, null, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = make(Registries.CREATIVE_MODE_TAB, null, null);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.MOB_EFFECT, null, "net.minecraft.world.effect.MobEffects");

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultPath, String vanillaClass) {
        ResourceLocation defaultId = defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath);
        Runnable bootstrap = vanillaClass == null ? null : () -> loadClass(vanillaClass);
        Registry<T> registry = new MappedRegistry<>(key, defaultId, bootstrap);
        BY_KEY.put(key, registry);
        return registry;
    }

    private static void loadClass(String name) {
        try {
            Class.forName(name, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Missing vanilla constants class " + name, e);
        }
    }

    /** Host: the registry a registry key names (used by DeferredRegister); throws for an unknown key. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = BY_KEY.get(key);
        if (registry == null) throw new IllegalArgumentException("No built-in registry for " + key);
        return (Registry<T>) registry;
    }
}
