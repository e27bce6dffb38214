// Stand-in for NeoForge's ModConfigSpec: defined values with defaults, ranges and validators, read from
// and written to a TOML file (night-config) with their comments; missing or invalid values take the default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * load reads the TOML file, or starts empty when the file is absent or fails to parse. It then
 * builds a fresh config from the section comments and defined values only, so keys that are not
 * defined are dropped. Each value that fails its validator takes its default, and the result is
 * written back at once.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** Reads the file (if there is one), corrects it and writes it back. */
    public void load(Path file) {
        Config read = Config.inMemory();
        if (Files.isRegularFile(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(in);
            } catch (IOException | RuntimeException e) {
                read = Config.inMemory();
            }
        }
        CommentedConfig fresh = TomlFormat.newConfig(LinkedHashMap::new);
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            fresh.set(e.getKey(), TomlFormat.newConfig(LinkedHashMap::new));
            fresh.setComment(e.getKey(), e.getValue());
        }
        for (ConfigValue<?> v : values) {
            Object raw = read.get(v.path);
            fresh.set(v.path, v.validator.test(raw) ? raw : v.defaultValue);
            if (v.comment != null) fresh.setComment(v.path, v.comment);
        }
        this.config = fresh;
        this.file = file;
        save();
    }

    public void save() {
        if (config == null) throw new IllegalStateException("Cannot save config value before config is loaded");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer out = Files.newBufferedWriter(file)) {
                TomlFormat.instance().createWriter().write(config, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final Predicate<Object> validator;
        final String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        protected Object raw() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded");
            }
            return spec.config.get(path);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            return (T) raw();
        }

        public void set(T value) {
            raw();
            spec.config.set(path, value);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        @Override
        public Integer get() {
            return ((Number) raw()).intValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, o -> o instanceof Boolean, comment);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        /** The comment of the next value or section. */
        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            current.add(section);
            // A section takes the pending comment, so comment() before push() describes the
            // section, not its first value.
            sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(current);
            // Dotted names nest: with section "a" pushed, define("b.c", …) gives the path a, b, c.
            p.addAll(Arrays.asList(name.split("\\.")));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return define(name, defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, validator, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            // With range 1..10, a stored 5 passes, 5.5 fails the whole-number check and 11 fails
            // the bound, so either of the last two loads as the default.
            return add(new IntValue(path(name), defaultValue,
                    o -> o instanceof Number n && n.longValue() >= min && n.longValue() <= max && n.doubleValue() == n.longValue(),
                    comment));
        }

        /** A list (possibly empty) whose every element passes the validator. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path(name), defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator), comment));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }
    }
}
