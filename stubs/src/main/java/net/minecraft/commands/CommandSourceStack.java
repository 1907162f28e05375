// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Who runs a command: a player (messages go to the player's chat) or the console (messages go to
 * the console's output). Holds the server, level, position, name and permission level.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final String textName;
    private final int permissionLevel;
    private final Consumer<String> output;

    private CommandSourceStack(Entity entity, MinecraftServer server, ServerLevel level, Vec3 position,
                               String textName, int permissionLevel, Consumer<String> output) {
        this.entity = entity;
        this.server = server;
        this.level = level;
        this.position = position;
        this.textName = textName;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** Host: a player's source, with the player's current level, position and permission level. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        return new CommandSourceStack(player, player.server, player.serverLevel(), player.position(),
                player.getName().getString(), player.getPermissionLevel(), null);
    }

    /** Host: the console's source (permission 4, in the overworld at 0 0 0); its messages go to output. */
    public static CommandSourceStack forConsole(MinecraftServer server, Consumer<String> output) {
        return new CommandSourceStack(null, server, server.overworld(), new Vec3(0, 0, 0), "Server", 4, output);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public String getTextName() {
        return textName;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Sends the message to this source. If broadcastToAdmins is true, other online players with
     * permission level 2 or more also see it as "[Name: message]" in grey italics.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        deliver(text);
        if (broadcastToAdmins && server != null) {
            Component note = Component.literal("§7§o[" + textName + ": " + text.getString() + "§7§o]");
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (other != entity && other.getPermissionLevel() >= 2) {
                    other.sendSystemMessage(note);
                }
            }
        }
    }

    /** Sends the message in red (§c) to this source. */
    public void sendFailure(Component message) {
        deliver(Component.literal("§c" + message.getString()));
    }

    private void deliver(Component text) {
        if (entity instanceof ServerPlayer player) {
            player.sendSystemMessage(text);
        } else if (output != null) {
            output.accept(text.getString());
        }
    }
}
