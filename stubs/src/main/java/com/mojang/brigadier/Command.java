// Stand-in for com.mojang.brigadier.Command (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The code run by a command node. A result above 0 means success. */
@FunctionalInterface
public interface Command<S> {
    int SINGLE_SUCCESS = 1;

    int run(CommandContext<S> context) throws CommandSyntaxException;
}
