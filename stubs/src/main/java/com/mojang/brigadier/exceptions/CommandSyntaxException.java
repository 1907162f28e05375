// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier.exceptions;

/** A command could not be parsed or run; getMessage() is the plain text shown to the player. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
