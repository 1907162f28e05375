// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/**
 * The server's player. Everything the game would send to this player's screen is recorded as raw
 * text (with § codes): chat lines in {@link #chatLog}, action-bar lines in {@link #actionBarLog}.
 * Host: the permission level is set with {@link #setPermissionLevel(int)} (op = 4).
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** Chat lines this player was sent, oldest first. The console prints and clears them. */
    public final List<String> chatLog = new ArrayList<>();
    /** Action-bar (overlay) lines this player was sent, oldest first. */
    public final List<String> actionBarLog = new ArrayList<>();
    private int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Teleport into the given level, facing the given way; the host has one level, so the player moves within it. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        teleportTo(x, y, z);
        setRot(yRot, xRot);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        (actionBar ? actionBarLog : chatLog).add(message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    // ---- game mode and permissions ----

    /** False when the player already is in that mode. */
    public boolean setGameMode(GameType type) {
        return gameMode.changeGameModeForPlayer(type);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /** Host: 0 for a normal player, 4 for an op (the console's "op NAME"). Saved with the player. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = Math.max(0, Math.min(4, level));
    }

    /** Creative and spectator players take no damage either. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || isCreative() || isSpectator();
    }

    // ---- menus ----

    /**
     * Opens the provider's menu: the server menu is made with a new container id and this
     * player's inventory, becomes containerMenu, and the player's client opens the matching screen.
     * A menu already open is closed first. Empty when the provider made no menu.
     */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        Minecraft.openScreenFor(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu (menu.removed(player)) and the client's screen; containerMenu becomes null. */
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) {
            return;
        }
        containerMenu = null;
        menu.removed(this);
        Minecraft.closeScreenFor(this);
    }

    // ---- ticking, death ----

    @Override
    public void tick() {
        super.tick();
        getInventory().tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        if (hurtMarked) {
            // The client would now move the player by the pushed motion. The host has no
            // terrain or gravity, so only the horizontal part is applied, once.
            hurtMarked = false;
            setPos(getX() + getDeltaMovement().x, getY(), getZ() + getDeltaMovement().z);
            setDeltaMovement(0.0, 0.0, 0.0);
        }
    }

    /**
     * Respawn as the game does with default rules: the inventory drops where the player died,
     * effects are cleared, and the player stands at the level spawn with full health.
     */
    @Override
    protected void afterDeath(DamageSource source) {
        closeContainer();
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                inventory.setItem(i, ItemStack.EMPTY);
                drop(stack, true);
            }
        }
        removeAllEffects();
        setHealth(getMaxHealth());
        setDeltaMovement(0.0, 0.0, 0.0);
        BlockPos spawn = serverLevel().getSharedSpawnPos();
        moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(this));
    }

    // ---- saving (player file) ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("playerGameType", gameMode.getGameModeForPlayer().getId());
        tag.putInt("HostPermissionLevel", permissionLevel);
        tag.putInt("SelectedItemSlot", getInventory().selected);
        HolderLookup.Provider registries = server.registryAccess();
        ListTag items = new ListTag();
        Inventory inventory = getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            items.add(inventory.getItem(i).saveOptional(registries));
        }
        tag.put("Inventory", items);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        gameMode.changeGameModeForPlayer(GameType.byId(tag.getInt("playerGameType")));
        permissionLevel = tag.getInt("HostPermissionLevel");
        HolderLookup.Provider registries = server.registryAccess();
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        Inventory inventory = getInventory();
        for (int i = 0; i < Math.min(items.size(), inventory.getContainerSize()); i++) {
            inventory.setItem(i, ItemStack.parse(registries, items.getCompound(i)).orElse(ItemStack.EMPTY));
        }
        inventory.selected = Math.max(0, Math.min(8, tag.getInt("SelectedItemSlot")));
    }
}
