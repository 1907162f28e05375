// Stand-in for com.mojang.brigadier.CommandDispatcher (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs command lines against it.
 *
 * Parsing walks the tree word by word, separated by single spaces. At each node, if the next word
 * equals the name of a literal child, only that child is tried; otherwise the argument children are
 * tried in the order they were added. Children whose requirement fails for the source are skipped.
 * A node with a redirect continues with the children of the redirect target (only when more text
 * follows, so an alias that only redirects needs at least one argument after it). The command of
 * the last node read is run.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Adds a top-level command. Registering a name that exists already merges into the existing
     * node (see CommandNode.addChild), whose node is returned.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseChildren(root, new StringReader(input), source, new HashMap<>());
        if (!parse.complete) {
            if (parse.error != null) {
                throw parse.error;
            }
            if (parse.cursor == 0) {
                throw new CommandSyntaxException("Unknown command");
            }
            throw new CommandSyntaxException("Incorrect argument for command");
        }
        if (parse.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
        return parse.command.run(new CommandContext<>(source, input, parse.arguments));
    }

    /** The outcome of reading the text from one point: complete, or where and why it stopped. */
    private static final class Parse<S> {
        boolean complete;
        Command<S> command;
        Map<String, Object> arguments;
        int cursor;
        CommandSyntaxException error;

        static <S> Parse<S> done(Command<S> command, Map<String, Object> arguments, int cursor) {
            Parse<S> p = new Parse<>();
            p.complete = true;
            p.command = command;
            p.arguments = arguments;
            p.cursor = cursor;
            return p;
        }

        static <S> Parse<S> stopped(int cursor, CommandSyntaxException error) {
            Parse<S> p = new Parse<>();
            p.cursor = cursor;
            p.error = error;
            return p;
        }
    }

    /** Children worth trying at the cursor: a literal named like the next word, else the arguments. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> found = new ArrayList<>();
        CommandNode<S> named = node.getChild(word);
        if (named instanceof LiteralCommandNode) {
            if (named.canUse(source)) {
                found.add(named);
            }
            return found;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode) && child.canUse(source)) {
                found.add(child);
            }
        }
        return found;
    }

    private Parse<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = candidates(node, reader, source);
        Parse<S> best = null;
        List<CommandSyntaxException> errorsHere = new ArrayList<>();
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Map<String, Object> args = new HashMap<>(arguments);
            try {
                child.parse(reader, args);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errorsHere.add(e);
                continue;
            }
            Parse<S> result;
            if (!reader.canRead()) {
                result = Parse.done(child.getCommand(), args, reader.getCursor());
            } else {
                reader.skip();
                if (child.getRedirect() != null) {
                    // The redirect target sees only the arguments read after the redirect.
                    result = parseChildren(child.getRedirect(), reader, source, new HashMap<>());
                } else {
                    result = parseChildren(child, reader, source, args);
                }
            }
            if (result.complete) {
                reader.setCursor(start);
                return result;
            }
            if (best == null || result.cursor > best.cursor) {
                best = result;
            }
        }
        reader.setCursor(start);
        if (best != null) {
            return best;
        }
        // Nothing here could be read: report the argument's own error if there was just one.
        return Parse.stopped(start, errorsHere.size() == 1 ? errorsHere.get(0) : null);
    }
}
