// Stand-in for NeoForge's ModConfigSpec: values that hold their defaults until the host loads or edits the config.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class ModConfigSpec {
    /** Every value by its dotted path. */
    public final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> path = new ArrayList<>();

        public Builder comment(String... comment) {
            // Comments are dropped here; NeoForge writes them above the next value in the file.
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(name, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(name, new IntValue(defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            path.add(name);
            spec.values.put(String.join(".", path), value);
            path.removeLast();
            return value;
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<T> valid;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(T defaultValue, Predicate<T> valid, Function<String, T> parser) {
            this.defaultValue = value = defaultValue;
            this.valid = valid;
            this.parser = parser;
        }

        public T get() {
            // Gives the default before any load; NeoForge throws when the config is not loaded
            // yet.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** An edit of the config file; like NeoForge on load, a value out of range is corrected to the default. */
        public void edit(String text) {
            T parsed = parser.apply(text);
            set(valid.test(parsed) ? parsed : defaultValue);
        }

        public void reset() {
            value = defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, value -> true, Boolean::valueOf);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, value -> value >= min && value <= max, Integer::valueOf);
        }
    }
}
