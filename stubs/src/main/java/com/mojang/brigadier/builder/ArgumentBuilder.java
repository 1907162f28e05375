// Stand-in for com.mojang.brigadier.builder.ArgumentBuilder (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Collects a node's children, requirement, command and redirect, then builds the node. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> target;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    public T then(ArgumentBuilder<S, ?> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        children.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /**
     * Brigadier's redirect can also take a redirect modifier and has fork and forward variants;
     * this stub keeps only the target node.
     */
    public T redirect(CommandNode<S> target) {
        if (!children.isEmpty()) {
            throw new IllegalStateException("Cannot redirect a node with children");
        }
        this.target = target;
        return getThis();
    }

    protected Command<S> getCommand() {
        return command;
    }

    protected Predicate<S> getRequirement() {
        return requirement;
    }

    protected CommandNode<S> getRedirect() {
        return target;
    }

    /** Adds the children collected by then(...) to a freshly built node. */
    protected void addChildrenTo(CommandNode<S> node) {
        for (CommandNode<S> child : children) {
            node.addChild(child);
        }
    }
}
