// Stand-in for net.minecraft.resources.ResourceLocation (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.minecraft.resources;

/** A "namespace:path" id. Namespaces allow [a-z0-9_.-], paths also '/'. */
public final class ResourceLocation {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    /**
     * Bad characters throw IllegalArgumentException in this stub, while the game throws its own
     * ResourceLocationException, a RuntimeException subtype. Code that catches only the game's
     * exception type would not catch these; tryParse here catches IllegalArgumentException to
     * match.
     */
    private ResourceLocation(String namespace, String path) {
        if (!validNamespace(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!validPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean allowedChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-';
    }

    private static boolean validNamespace(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!allowedChar(s.charAt(i))) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        if (s == null) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!allowedChar(c) && c != '/') return false;
        }
        return true;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or "path" in the minecraft namespace; throws on bad characters. */
    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) return new ResourceLocation(DEFAULT_NAMESPACE, text);
        String ns = colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        return new ResourceLocation(ns, text.substring(colon + 1));
    }

    /** Like parse, but null (instead of an exception) for null or malformed text. */
    public static ResourceLocation tryParse(String text) {
        if (text == null) return null;
        try {
            return parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
