package resource.core;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;
import androidx.collection.ArrayMap;

/**
 * A class for defining mappings from {@link Option Options} to values to be applied to {@link
 * Transformation}s, {@link ResourceDecoder}s, and {@link Encoder}.
 */
public final class Options implements Key {
    /**
     * Keyed by Option, which compares by key string only.
     */
    private final SimpleArrayMap<Option<?>, Object> values = new ArrayMap<>();

    @SuppressWarnings("unchecked")
    private static <T> void updateOption(
            Option<T> option, Object value, MessageDigest md) {
        // The unchecked cast holds because set() only stores values of the option's own type, and
        // putAll copies from another Options built the same way.
        option.update((T) value, md);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Compares stored entries only; defaults that were never set take no part in equality.
            return values.equals(other.values);
        }
        return false;
    }

    /**
     * Returns the value currently set for the given {@link Option} or
     * the default value specified by the {@link Option} if no value is given.
     *
     * @return Null if no value is set and the default value of the {@link Option} is null.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public <T> T get(Option<T> option) {
        // Checks containsKey rather than null, so an explicitly stored null overrides a non-null
        // default.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Adds all {@link Option Options} and associated values from {@code other}, replacing values
     * already set for the same options.
     */
    public void putAll(Options other) {
        values.putAll(other.values);
    }

    /**
     * Sets the value for the given option to the given object.
     *
     * @param <T>         The type of the option's value.
     */
    public <T> Options set(
            Option<T> option,
            T value) {
        values.put(option, value);
        return this;
    }
    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Every stored option is visited, including memory options whose updater does nothing.
        for (int i = 0; i < values.size(); i++) {
            Option<?> key = values.keyAt(i);
            Object value = values.valueAt(i);
            updateOption(key, value, messageDigest);
        }
    }
}
