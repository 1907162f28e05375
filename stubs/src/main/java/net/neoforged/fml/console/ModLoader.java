// Stand-in for NeoForge's mod loading (FML mod construction, @EventBusSubscriber injection, registry and setup events; Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.console;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads one mod as NeoForge does, once per process: finds the @Mod class among the classes next to
 * the given class (same folder or jar, same package tree), makes the mod bus and ModContainer,
 * constructs the mod, registers its @EventBusSubscriber classes, then posts on the mod bus: one
 * RegisterEvent per registry, EntityAttributeCreationEvent, RegisterPayloadHandlersEvent,
 * BuildCreativeModeTabContentsEvent per creative tab and the client setup events
 * (RegisterGuiLayersEvent, EntityRenderersEvent.RegisterRenderers, RegisterMenuScreensEvent).
 */
public final class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger(ModLoader.class);
    /** Registries fill in the game's order: blocks before items, entity types before spawn eggs. */
    private static final List<String> REGISTRY_ORDER = List.of(
            "sound_event", "mob_effect", "block", "entity_type", "item", "particle_type", "menu",
            "creative_mode_tab");

    private static ModLoader loaded;

    final IEventBus modBus;
    final ModContainer container;
    final Object mod;
    final Map<ResourceLocation, List<ItemStack>> creativeTabs = new LinkedHashMap<>();

    private ModLoader(IEventBus modBus, ModContainer container, Object mod) {
        this.modBus = modBus;
        this.container = container;
        this.mod = mod;
    }

    /** The loaded mod; the first call loads it from the class named (later calls must name the same mod). */
    static synchronized ModLoader load(String mainClassName) {
        if (loaded != null) {
            if (!loaded.mod.getClass().getPackageName().startsWith(packageOf(mainClassName))) {
                throw new IllegalStateException("Mod " + loaded.container.getModId()
                        + " is already loaded in this process; cannot load " + mainClassName);
            }
            return loaded;
        }
        try {
            loaded = construct(mainClassName);
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Loading the mod from " + mainClassName + " failed: " + e, e);
        }
        loaded.setup();
        return loaded;
    }

    private static String packageOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    private static ModLoader construct(String mainClassName)
            throws ReflectiveOperationException, IOException, URISyntaxException {
        ClassLoader loader = ModLoader.class.getClassLoader();
        Class<?> given = Class.forName(mainClassName, false, loader);
        List<Class<?>> classes = scan(given, loader);
        Class<?> modClass = null;
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) {
                if (modClass != null) {
                    throw new IllegalStateException("Two @Mod classes: " + modClass.getName() + ", " + c.getName());
                }
                modClass = c;
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class next to " + mainClassName);
        }
        String modId = modClass.getAnnotation(Mod.class).value();
        ModContainer container = new ModContainer(modId);
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).checkTypesOnDispatch().build();
        Object mod;
        try {
            // Only a public constructor taking exactly (IEventBus, ModContainer) is used here.
            // NeoForge's FML also accepts mod constructors that take other combinations of its
            // injectable parameters, including none.
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modId + " failed: " + e.getCause(), e.getCause());
        }
        LOGGER.info("Constructed mod {} ({})", modId, modClass.getName());
        ModLoader result = new ModLoader(modBus, container, mod);
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            // The annotation's list of sides is not checked, so a subscriber meant for one
            // physical side is registered on every run. FML registers a subscriber only when the
            // current side is among those the annotation lists.
            if (sub != null && sub.modid().equals(modId)) {
                try {
                    result.registerSubscriber(c);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("Mod " + modId + ": @EventBusSubscriber " + c.getName()
                            + " cannot be registered: " + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /** Every class in the given class's folder or jar whose package is the given one or below it. */
    private static List<Class<?>> scan(Class<?> given, ClassLoader loader) throws IOException, URISyntaxException {
        Path location = Path.of(given.getProtectionDomain().getCodeSource().getLocation().toURI());
        String prefix = given.getPackageName().replace('.', '/');
        List<String> names = new ArrayList<>();
        if (Files.isDirectory(location)) {
            collect(location, location.resolve(prefix), names);
        } else {
            try (FileSystem jar = FileSystems.newFileSystem(location, (ClassLoader) null)) {
                Path root = jar.getPath("/");
                collect(root, root.resolve(prefix), names);
            }
        }
        names.sort(Comparator.naturalOrder());
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LOGGER.warn("Skipping class {}: {}", name, e.toString());
            }
        }
        return classes;
    }

    private static void collect(Path root, Path dir, List<String> names) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> !n.endsWith("module-info.class") && !n.endsWith("package-info.class"))
                    .forEach(n -> names.add(n.substring(0, n.length() - ".class".length()).replace('/', '.')));
        }
    }

    /**
     * Registers the class on the bus its annotation names, as FML does: NeoForge.EVENT_BUS unless
     * it says MOD. The mod may register it itself too (the bus ignores a repeat).
     */
    private void registerSubscriber(Class<?> c) {
        boolean mod = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
        (mod ? modBus : NeoForge.EVENT_BUS).register(c);
    }

    /** The mod-bus events of loading, in the game's order. */
    private void setup() {
        // Only registries that some DeferredRegister uses get a RegisterEvent here, ranked by
        // REGISTRY_ORDER with unlisted registries after the listed ones. NeoForge posts a
        // RegisterEvent for every registry.
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(DeferredRegister.registryKeysInUse());
        keys.sort(Comparator.comparingInt(k -> {
            int rank = REGISTRY_ORDER.indexOf(k.location().getPath());
            return rank < 0 ? REGISTRY_ORDER.size() : rank;
        }));
        for (ResourceKey<? extends Registry<?>> key : keys) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        Registry<CreativeModeTab> tabs = BuiltInRegistries.CREATIVE_MODE_TAB;
        // Each tab's contents are collected once at setup and kept in creativeTabs. In NeoForge
        // the event is posted again whenever the tab contents are rebuilt.
        for (ResourceLocation id : List.copyOf(tabs.keySet())) {
            ResourceKey<CreativeModeTab> tabKey = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            creativeTabs.put(id, modBus.post(new BuildCreativeModeTabContentsEvent(tabKey)).getEntries());
        }
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        LOGGER.info("Mod {} set up: registries {}", container.getModId(), keys);
    }
}
