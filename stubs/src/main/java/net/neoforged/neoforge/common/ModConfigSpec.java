// Stand-in for net.neoforged.neoforge.common.ModConfigSpec (Minecraft 1.21.1 / NeoForge 21.1 host, not available here): see README.md.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A list of typed, commented values kept in one TOML file (night-config). Values can be read only
 * after the host loaded the file: a missing file is written with the defaults, a missing or
 * invalid entry is replaced by its default (numbers out of range are clamped) and the file is
 * rewritten; valid edits in the file are kept.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private Path file;
    private String loadedText;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    /** Host: reads the file (writing it when absent or when entries had to be corrected). */
    public void load(Path file) throws IOException {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = TomlFormat.instance().createParser().parse(reader);
            }
        }
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        boolean rewrite = read == null;
        for (ConfigValue<?> value : values) {
            Object raw = null;
            if (read != null) {
                try {
                    raw = read.get(value.path);
                } catch (RuntimeException notATable) {
                    raw = null;
                }
            }
            Object corrected = value.correct(raw);
            if (!corrected.equals(raw)) {
                rewrite = true;
            }
            fresh.set(value.path, corrected);
            if (value.comment != null) {
                fresh.setComment(value.path, value.comment);
            }
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (fresh.contains(section.getKey())) {
                fresh.setComment(section.getKey(), section.getValue());
            }
        }
        this.data = fresh;
        this.file = file;
        if (rewrite) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            TomlFormat.instance().createWriter().write(fresh, file,
                    com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
        }
        loadedText = Files.readString(file, StandardCharsets.UTF_8);
    }

    /** Host: whether the file now differs from what was last loaded or written, as NeoForge's file watcher notices. */
    public boolean host_editedOnDisk() throws IOException {
        return file != null && Files.exists(file) && !Files.readString(file, StandardCharsets.UTF_8).equals(loadedText);
    }

    /** Host: the file last loaded, or null. */
    public Path getFile() {
        return file;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        public Builder push(String name) {
            current.add(name);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(current), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<T>(path(name), defaultValue, type::isInstance, null));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            // Any invalid element makes correct() replace the whole list with the default in this
            // stub. NeoForge's list correction removes only the elements that fail the validator
            // and keeps the rest.
            Predicate<Object> valid = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(path(name), copy, valid, null));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) {
                throw new IllegalStateException("push() without pop() for section " + String.join(".", current));
            }
            return new ModConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            return Pair.of(result, build());
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config key defined twice: " + String.join(".", value.path));
                }
            }
            value.comment = pendingComment;
            if (value.rangeText != null) {
                value.comment = (pendingComment == null ? "" : pendingComment + "\n") + value.rangeText;
            }
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    /** One entry of the file; get() reads the loaded file's current value. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        final String rangeText;
        String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String rangeText) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.rangeText = rangeText;
        }

        @Override
        public T get() {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: "
                        + String.join(".", path));
            }
            return convert(spec.data.get(path));
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        /** The value to keep for what the file holds: raw itself when valid, else a fixed value. */
        Object correct(Object raw) {
            return raw != null && validator.test(raw) ? raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, o -> o instanceof Boolean, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, null, "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) {
                return defaultValue;
            }
            long v = ((Number) raw).longValue();
            return (int) Math.max(min, Math.min(max, v));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, null, "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number number) || Double.isNaN(number.doubleValue())) {
                return defaultValue;
            }
            return Math.max(min, Math.min(max, number.doubleValue()));
        }
    }
}
