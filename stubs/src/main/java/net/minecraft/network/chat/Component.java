// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.network.chat;

/**
 * Chat text. getString() gives the plain text with any § colour codes left in (the console strips
 * them). There are no translations: a translatable component reads as its key, followed by its
 * arguments in brackets when it has any.
 */
public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
