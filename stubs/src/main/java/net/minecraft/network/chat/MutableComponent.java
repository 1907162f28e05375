// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A literal text or a translation key (with arguments), followed by appended sibling components. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    private String ownText() {
        if (key == null) return text;
        if (args.length == 0) return key;
        StringBuilder sb = new StringBuilder(key).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(']').toString();
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // No style is kept or compared, unlike the game's MutableComponent, whose equality also
        // covers style.
        return o instanceof MutableComponent m && java.util.Objects.equals(m.text, text)
                && java.util.Objects.equals(m.key, key) && Arrays.equals(m.args, args) && m.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
