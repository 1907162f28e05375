// Stand-in for the game itself around the mod (server start, player input, chat display; Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.fml.console;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One running world with the mod loaded, driven by text lines (see {@link #USAGE}). Each line acts
 * as the game does — the NeoForge event first, then the item's, block's or entity's own method —
 * then the clients' inventories are synced and everything the players were sent is returned as
 * lines "[Name] text" / "[Name actionbar] text" (formatting codes stripped). Lines the host itself
 * adds start with "* "; command output of the console source is returned as is.
 * Tests: {@code Host h = Host.boot(dir); h.join("Ivan"); h.run("Ivan /money"); h.stop();}
 */
public final class Host {
    public static final String DEFAULT_MOD_CLASS = "com.cyravik.russianmoneymod.RussianMoneyMod";
    public static final String USAGE = String.join("\n",
            "* verbs: join NAME | leave NAME | op NAME | /COMMAND | NAME /COMMAND | NAME give ITEM [COUNT]",
            "*   NAME hold ITEM|SLOT | NAME use [TARGET] | NAME useblock X Y Z | NAME hit X Y Z | NAME break X Y Z",
            "*   NAME kill TARGET | NAME tp X Y Z | NAME inv | NAME hud | NAME screen | NAME click LABEL|#N|slot N | NAME close",
            "*   setblock X Y Z BLOCK | spawn TYPE X Y Z [TAG...] | tick [N] | wait [SECONDS] (real time) | stop",
            "* ITEM/BLOCK/TYPE: registry id (minecraft:shears, russianmoneymod:handcuffs; a bare name tries minecraft: then the mod's);",
            "* TARGET: a player's name, an entity handle like villager#12, or an entity's custom name");

    private static final Logger LOGGER = LogManager.getLogger(Host.class);
    private static Host current;

    private final ModLoader mod;
    private final MinecraftServer server;
    private final Path world;
    private List<String> out = new ArrayList<>();
    private List<String> lastOutput = List.of();
    private boolean stopped;

    private Host(ModLoader mod, MinecraftServer server, Path world) {
        this.mod = mod;
        this.server = server;
        this.world = world;
    }

    /** Starts a world in the given folder with the default mod (loaded once per process). */
    public static Host boot(Path world) {
        return boot(world, DEFAULT_MOD_CLASS);
    }

    /**
     * Loads the mod (first call only), then starts a server on the world folder: the server
     * configs are read from world/serverconfig (ModConfigEvent.Loading), the server is made, and
     * RegisterCommandsEvent and ServerStartingEvent are posted. A world still running is stopped first.
     */
    public static synchronized Host boot(Path world, String modClass) {
        if (current != null && !current.stopped) {
            current.stop();
        }
        Path dir = world.toAbsolutePath().normalize();
        FMLPaths.setGameDir(dir.getParent());
        ModLoader mod = ModLoader.load(modClass);
        for (ModConfig config : mod.container.getConfigs()) {
            try {
                config.getSpec().load(dir.resolve("serverconfig").resolve(config.getFileName()));
            } catch (IOException e) {
                throw new UncheckedIOException("Reading config " + config.getFileName() + " failed", e);
            }
            mod.modBus.post(new ModConfigEvent.Loading(config));
        }
        MinecraftServer server = new MinecraftServer(dir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        LOGGER.info("World {} started", dir);
        current = new Host(mod, server, dir);
        return current;
    }

    public MinecraftServer server() {
        return server;
    }

    public Path world() {
        return world;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** An online player by name, or null. */
    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Runs "join NAME" and returns the player; the output of the join is in {@link #lastOutput()}. */
    public ServerPlayer join(String name) {
        run("join " + name);
        ServerPlayer player = player(name);
        if (player == null) {
            throw new IllegalStateException(String.join("\n", lastOutput));
        }
        return player;
    }

    /** Runs "stop" (ServerStoppingEvent, saved data written) and returns its output. */
    public List<String> stop() {
        return run("stop");
    }

    /** The output of the last {@link #run(String)}. */
    public List<String> lastOutput() {
        return lastOutput;
    }

    /** The entries BuildCreativeModeTabContentsEvent gave a creative tab (by registry id), or an empty list. */
    public List<ItemStack> creativeTab(String id) {
        return mod.creativeTabs.getOrDefault(ResourceLocation.parse(id), List.of());
    }

    /** Reads the server config files again (edits made meanwhile) and posts ModConfigEvent.Reloading. */
    public void reloadConfigs() {
        reloadConfigs(false);
    }

    /**
     * NeoForge's config tracker watches each config file and rereads it when it changes, then
     * posts ModConfigEvent.Reloading; here the files are looked at before each console line.
     */
    private void reloadConfigs(boolean editedOnly) {
        for (ModConfig config : mod.container.getConfigs()) {
            try {
                if (editedOnly && !config.getSpec().host_editedOnDisk()) {
                    continue;
                }
                config.getSpec().load(config.getSpec().getFile());
            } catch (IOException e) {
                throw new UncheckedIOException("Reading config " + config.getFileName() + " failed", e);
            }
            mod.modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) {
        out = new ArrayList<>();
        String trimmed = line.trim();
        try {
            if (!stopped) {
                reloadConfigs(true);
            }
            if (!trimmed.isEmpty()) {
                execute(trimmed);
            }
        } catch (HostException e) {
            out.add("* " + e.getMessage());
        } catch (NumberFormatException e) {
            out.add("* not a number: " + e.getMessage());
        } catch (RuntimeException | LinkageError e) {
            LOGGER.error("'{}' failed", trimmed, e);
            out.add("! " + trimmed + " failed: " + e);
        }
        if (!stopped) {
            for (ServerPlayer player : players()) {
                Minecraft.syncInventory(player);
            }
        }
        flush();
        lastOutput = List.copyOf(out);
        return lastOutput;
    }

    // ------------------------------------------------------------------ verbs

    private void execute(String line) {
        if (stopped) {
            throw new HostException("the server is stopped");
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "help" -> out.addAll(Arrays.asList(USAGE.split("\n")));
            case "join" -> {
                need(w, 2);
                if (player(w[1]) != null) {
                    throw new HostException(w[1] + " is already online");
                }
                server.joinPlayer(w[1]);
                out.add("* " + w[1] + " joined");
            }
            case "leave" -> {
                ServerPlayer player = online(need(w, 2)[1]);
                flush();
                server.leavePlayer(player);
                out.add("* " + w[1] + " left");
            }
            case "op" -> {
                online(need(w, 2)[1]).setPermissionLevel(4);
                out.add("* " + w[1] + " is an operator now");
            }
            case "setblock" -> {
                need(w, 5);
                BlockPos pos = pos(w, 1);
                Block block = lookup(BuiltInRegistries.BLOCK, w[4], "block");
                server.overworld().setBlock(pos, block.defaultBlockState(), 3);
                out.add("* set " + id(BuiltInRegistries.BLOCK, block) + " at " + text(pos));
            }
            case "spawn" -> spawn(need(w, 5));
            case "tick", "wait" -> {
                // tick N: N ticks at once; wait S: S seconds in real time (20 ticks a second), for
                // timers the mod measures with the wall clock.
                boolean realTime = w[0].equals("wait");
                int n = w.length > 1 ? Integer.parseInt(w[1]) * (realTime ? 20 : 1) : (realTime ? 20 : 1);
                for (int i = 0; i < n; i++) {
                    long start = System.nanoTime();
                    server.tickServer();
                    for (ServerPlayer player : players()) {
                        Minecraft.syncInventory(player);
                    }
                    if (realTime) {
                        sleepUntil(start + 50_000_000L);
                    }
                }
                out.add("* server tick " + server.getTickCount());
            }
            case "stop" -> {
                flush();
                server.stopServer();
                stopped = true;
                out.add("* server stopped");
            }
            default -> {
                if (line.startsWith("/")) {
                    CommandSourceStack console = CommandSourceStack.forConsole(server, message -> out.add(strip(message)));
                    server.getCommands().performPrefixedCommand(console, line);
                } else {
                    ServerPlayer player = player(w[0]);
                    if (player == null) {
                        out.add("* no verb or online player '" + w[0] + "'");
                        out.addAll(Arrays.asList(USAGE.split("\n")));
                        return;
                    }
                    playerVerb(player, w, line);
                }
            }
        }
    }

    private void playerVerb(ServerPlayer player, String[] w, String line) {
        need(w, 2);
        String name = w[0];
        if (w[1].startsWith("/")) {
            String command = line.substring(line.indexOf('/'));
            server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(player), command);
            return;
        }
        switch (w[1]) {
            case "give" -> {
                need(w, 3);
                Item item = lookup(BuiltInRegistries.ITEM, w[2], "item");
                int count = w.length > 3 ? Integer.parseInt(w[3]) : 1;
                ItemStack stack = new ItemStack(item, count);
                boolean all = player.getInventory().add(stack);
                out.add("* " + name + " got " + (all ? count : count - stack.getCount()) + " " + id(BuiltInRegistries.ITEM, item)
                        + (all ? "" : " (inventory full)"));
            }
            case "hold" -> hold(player, need(w, 3)[2]);
            case "use" -> {
                if (w.length > 2) {
                    rightClick(player, null, entity(rest(w, 2)));
                } else {
                    rightClick(player, null, null);
                }
            }
            case "useblock" -> rightClick(player, pos(need(w, 5), 2), null);
            case "hit" -> hit(player, pos(need(w, 5), 2));
            case "break" -> breakBlock(player, pos(need(w, 5), 2));
            case "kill" -> {
                Entity target = entity(rest(need(w, 3), 2));
                if (!(target instanceof LivingEntity living)) {
                    throw new HostException(label(target) + " cannot be killed");
                }
                // The game posts AttackEntityEvent before a player's attack; canceling stops it.
                if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) {
                    out.add("* " + name + "'s attack on " + label(target) + " was canceled");
                    break;
                }
                boolean hurt = living.hurt(player.level().damageSources().playerAttack(player), 1.0E6F);
                out.add("* " + name + " attacked " + label(target) + (hurt ? "" : " (no damage taken)"));
            }
            case "tp" -> {
                need(w, 5);
                player.teleportTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                out.add("* " + name + " is at " + text(player.blockPosition()));
            }
            case "inv" -> inventory(player, name);
            case "hud" -> Minecraft.renderHud(player).forEach(l -> out.add("[" + name + " hud] " + strip(l)));
            case "screen" -> screen(player, name);
            case "close" -> {
                if (player.containerMenu == null) {
                    throw new HostException(name + " has no screen open");
                }
                player.closeContainer();
                out.add("* " + name + " closed the screen");
            }
            case "click" -> {
                String label = rest(need(w, 3), 2);
                if (label.matches("slot \\d+")) {
                    quickMove(player, Integer.parseInt(label.substring(5)));
                } else {
                    Screen screen = Minecraft.screenOf(player);
                    if (screen == null) {
                        throw new HostException(name + " has no screen open");
                    }
                    out.add("* " + strip(screen.host_click(label)));
                }
            }
            default -> throw new HostException("unknown verb '" + w[1] + "'; type help");
        }
    }

    /**
     * A right click as the client sends it, hand by hand (main hand first) until something
     * consumes it: on a block the server's useItemOn (RightClickBlock, block, item's useOn), on an
     * entity the player's interactOn (EntityInteract, entity, item's interactLivingEntity); then,
     * with a non-empty hand, the server's useItem (RightClickItem, Item.use). On air with an empty
     * hand the client posts RightClickEmpty (with the client player, as the game does). The click
     * also ends where the client's own side consumes it: the block's useItemOn answering other
     * than PASS_TO_DEFAULT_BLOCK_INTERACTION, or the held item's interactLivingEntity, both asked
     * with the client player.
     */
    private void rightClick(ServerPlayer player, BlockPos pos, Entity target) {
        ServerLevel level = player.serverLevel();
        Minecraft.syncInventory(player);
        Player client = Minecraft.clientFor(player);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack clientStack = client.getItemInHand(hand);
            if (pos != null) {
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5),
                        Direction.UP, pos, false);
                boolean clientDone = level.getBlockState(pos).useItemOn(clientStack, client.level(), client, hand, hit)
                        != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
                InteractionResult r = player.gameMode.useItemOn(player, level, player.getItemInHand(hand), hand, hit);
                if (clientDone || r.consumesAction() || r == InteractionResult.FAIL) {
                    return;
                }
            } else if (target != null) {
                boolean clientDone = !clientStack.isEmpty() && target instanceof LivingEntity living
                        && clientStack.getItem().interactLivingEntity(clientStack, client, living, hand).consumesAction();
                if (player.interactOn(target, hand).consumesAction() || clientDone) {
                    return;
                }
            } else if (player.getItemInHand(hand).isEmpty()) {
                Minecraft.show(player);
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(Minecraft.getInstance().player, hand));
            }
            ItemStack stack = player.getItemInHand(hand);
            if (!stack.isEmpty() && player.gameMode.useItem(player, level, stack, hand).consumesAction()) {
                return;
            }
        }
    }

    /** A left click on a block: LeftClickBlock, then (unless canceled) the block's attack. */
    private void hit(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.LeftClickBlock event =
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos));
        if (event.isCanceled()) {
            out.add("* LeftClickBlock canceled");
            return;
        }
        player.serverLevel().getBlockState(pos).attack(player.serverLevel(), pos, player);
    }

    /**
     * Breaking a block to the end: survival players cannot finish unbreakable blocks (destroy time
     * below 0); otherwise the server's destroyBlock (LeftClickBlock, attack, BreakEvent,
     * playerWillDestroy, removal, playerDestroy).
     */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        String what = id(BuiltInRegistries.BLOCK, state.getBlock());
        if (state.isAir()) {
            throw new HostException("there is no block at " + text(pos));
        }
        if (state.getDestroySpeed(level, pos) < 0 && !player.isCreative()) {
            throw new HostException(what + " at " + text(pos) + " is unbreakable");
        }
        if (player.gameMode.destroyBlock(pos)) {
            out.add("* " + player.getName().getString() + " broke " + what + " at " + text(pos));
        } else {
            out.add("* " + what + " at " + text(pos) + " was not broken");
        }
    }

    /** Selects hotbar slot N, or the hotbar slot holding the item (moving it there from the inventory, or making one). */
    private void hold(ServerPlayer player, String what) {
        Inventory inv = player.getInventory();
        if (what.matches("\\d")) {
            inv.selected = Integer.parseInt(what);
        } else {
            Item item = lookup(BuiltInRegistries.ITEM, what, "item");
            int found = -1;
            for (int i = 0; i < Inventory.INVENTORY_SIZE && found < 0; i++) {
                if (inv.getItem(i).is(item)) {
                    found = i;
                }
            }
            if (found >= 0 && found < 9) {
                inv.selected = found;
            } else if (found >= 9) {
                ItemStack held = inv.getItem(inv.selected);
                inv.setItem(inv.selected, inv.getItem(found));
                inv.setItem(found, held);
            } else {
                // The new item takes the slot first, so the stack put away cannot land back in it.
                ItemStack old = inv.getSelected();
                inv.setItem(inv.selected, new ItemStack(item));
                if (!old.isEmpty() && !inv.add(old)) {
                    inv.setItem(inv.selected, old);
                    throw new HostException("no room to put the held stack away");
                }
            }
        }
        ItemStack held = inv.getSelected();
        out.add("* " + player.getName().getString() + " holds " + (held.isEmpty() ? "nothing" : describe(held))
                + " (slot " + inv.selected + ")");
    }

    private void inventory(ServerPlayer player, String name) {
        Inventory inv = player.getInventory();
        boolean any = false;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                any = true;
                out.add("[" + name + " inv] " + i + (i == inv.selected ? "*" : "") + ": " + describe(stack));
            }
        }
        if (!any) {
            out.add("[" + name + " inv] empty (slot " + inv.selected + " selected)");
        }
    }

    private void screen(ServerPlayer player, String name) {
        Screen screen = Minecraft.screenOf(player);
        if (screen == null) {
            throw new HostException(name + " has no screen open");
        }
        String prefix = "[" + name + " screen] ";
        out.add(prefix + "== " + strip(screen.getTitle().getString()) + " ==");
        for (String text : screen.host_render()) {
            out.add(prefix + strip(text));
        }
        List<String> buttons = new ArrayList<>();
        for (Button button : screen.host_buttons()) {
            if (button.visible) {
                buttons.add("[" + strip(button.getMessage().getString()) + (button.active ? "" : " (inactive)") + "]");
            }
        }
        if (!buttons.isEmpty()) {
            out.add(prefix + "buttons: " + String.join(" ", buttons));
        }
        AbstractContainerMenu menu = player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                out.add(prefix + "slot " + i + ": " + describe(stack));
            }
        }
    }

    /** A shift-click on a slot of the open menu, repeated while the same item keeps moving, as the game does. */
    private void quickMove(ServerPlayer player, int index) {
        AbstractContainerMenu menu = player.containerMenu;
        if (index < 0 || index >= menu.slots.size()) {
            throw new HostException("the open menu has no slot " + index);
        }
        Slot slot = menu.getSlot(index);
        ItemStack moved = menu.quickMoveStack(player, index);
        for (int guard = 0; !moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved) && guard < 64; guard++) {
            moved = menu.quickMoveStack(player, index);
        }
        out.add("* slot " + index + " now holds " + (slot.getItem().isEmpty() ? "nothing" : describe(slot.getItem())));
    }

    private void spawn(String[] w) {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, w[1], "entity type");
        ServerLevel level = server.overworld();
        Entity entity = type.create(level);
        if (entity == null) {
            throw new HostException(w[1] + " cannot be spawned");
        }
        entity.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        for (int i = 5; i < w.length; i++) {
            entity.addTag(w[i]);
        }
        level.addFreshEntity(entity);
        out.add("* spawned " + handle(entity) + " at " + text(entity.blockPosition()));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Everything the online players were sent since the last flush, oldest first, player by player
     * (chat, then action bar). The action bar shows one line that each message replaces, so a
     * message repeated back to back is printed once with "(xN)".
     */
    private void flush() {
        for (ServerPlayer player : players()) {
            String name = player.getName().getString();
            for (String message : player.chatLog) {
                for (String l : message.split("\n", -1)) {
                    out.add(("[" + name + "] " + strip(l)).stripTrailing());
                }
            }
            player.chatLog.clear();
            List<String> bar = player.actionBarLog;
            for (int i = 0; i < bar.size(); ) {
                int same = 1;
                while (i + same < bar.size() && bar.get(i + same).equals(bar.get(i))) {
                    same++;
                }
                out.add(("[" + name + " actionbar] " + strip(bar.get(i))).stripTrailing() + (same > 1 ? " (x" + same + ")" : ""));
                i += same;
            }
            bar.clear();
        }
    }

    private List<ServerPlayer> players() {
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = player(name);
        if (player == null) {
            throw new HostException("no player '" + name + "' online (verbs: type help)");
        }
        return player;
    }

    /** A player by name, an entity by handle (villager#12) or by custom name. */
    private Entity entity(String target) {
        ServerPlayer player = player(target);
        if (player != null) {
            return player;
        }
        for (Entity e : server.overworld().getAllEntities()) {
            if (handle(e).equals(target)) {
                return e;
            }
        }
        for (Entity e : server.overworld().getAllEntities()) {
            if (e.hasCustomName() && strip(e.getCustomName().getString()).equalsIgnoreCase(target)) {
                return e;
            }
        }
        throw new HostException("no entity '" + target + "'");
    }

    private static String label(Entity e) {
        return e instanceof ServerPlayer p ? p.getName().getString() : handle(e);
    }

    private static String handle(Entity e) {
        ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        return (type == null ? "entity" : type.getPath()) + "#" + e.getId();
    }

    /** By registry id; a bare name tries minecraft: and then the mod's namespace. */
    private <T> T lookup(Registry<T> registry, String name, String what) {
        List<ResourceLocation> candidates = name.contains(":")
                ? List.of(ResourceLocation.parse(name.toLowerCase(Locale.ROOT)))
                : List.of(ResourceLocation.withDefaultNamespace(name.toLowerCase(Locale.ROOT)),
                        ResourceLocation.fromNamespaceAndPath(mod.container.getModId(), name.toLowerCase(Locale.ROOT)));
        for (ResourceLocation id : candidates) {
            if (registry.keySet().contains(id)) {
                return registry.get(id);
            }
        }
        throw new HostException("unknown " + what + " '" + name + "'");
    }

    private static <T> String id(Registry<T> registry, T value) {
        ResourceLocation id = registry.getKey(value);
        return id == null ? String.valueOf(value) : id.toString();
    }

    private static String describe(ItemStack stack) {
        String name = strip(stack.getHoverName().getString());
        String id = id(BuiltInRegistries.ITEM, stack.getItem());
        return id + " x" + stack.getCount() + (name.equals(id) ? "" : " \"" + name + "\"");
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static String text(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static void sleepUntil(long nanoTime) {
        long left = nanoTime - System.nanoTime();
        if (left > 0) {
            try {
                Thread.sleep(left / 1_000_000L, (int) (left % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    private static String[] need(String[] w, int words) {
        if (w.length < words) {
            throw new HostException("missing arguments; type help");
        }
        return w;
    }

    /** Removes the § formatting codes. */
    static String strip(String text) {
        return text.replaceAll("§.?", "");
    }

    /** A mistake in the typed line: reported as one "* ..." line. */
    private static final class HostException extends RuntimeException {
        HostException(String message) {
            super(message);
        }
    }
}
