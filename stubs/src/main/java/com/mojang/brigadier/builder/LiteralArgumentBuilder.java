// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.LiteralCommandNode;

/** Builds a LiteralCommandNode (a fixed word). */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public LiteralCommandNode<S> build() {
        // Brigadier also passes a redirect modifier and fork flag here; this stub's nodes carry
        // neither.
        LiteralCommandNode<S> node = new LiteralCommandNode<>(literal, getCommand(), getRequirement(), getRedirect());
        addChildrenTo(node);
        return node;
    }
}
