package resource.core;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * 内存和磁盘的缓存选项
 */
public final class Option<T> {
    /**
     * Shared no-op updater for memory-only options, which add nothing to the disk cache key.
     */
    private static final CacheKeyUpdater<Object> EMPTY_UPDATER =
            new CacheKeyUpdater<Object>() {
                @Override
                public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    private final T defaultValue;
    private final CacheKeyUpdater<T> updater;
    private final String key;

    /**
     * Volatile so the lazily built array is seen by other threads; a race only encodes the same
     * bytes twice.
     */
    private volatile byte[] keyBytes;

    @SuppressWarnings("unchecked")
    private Option(String key, T defaultValue, CacheKeyUpdater<T> updater) {
        // The key must be non-empty because it alone decides equals and hashCode.
        this.key = Preconditions.checkNotEmpty(key);
        this.defaultValue = defaultValue;
        this.updater = Preconditions.checkNotNull(updater);
    }

    @SuppressWarnings("unchecked")
    private static <T> CacheKeyUpdater<T> getEmptyUpdater() {
        // The unchecked cast is harmless because the no-op updater never reads the value.
        return (CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            // Encoded with the shared key charset, so the bytes match how other keys feed a
            // digest.
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Returns an Option that will use the given cache key, optional default value and the given
     * CacheKeyUpdater to write unique data to disk.
     *
     * @param key           The constant cache key to use to restore cached data.
     * @param defaultValue  The default value to use if no value is found when retrieving this
     *                      option or null.
     * @param updater       A non-null interface implementation used to update any unique data to disk.
     * @param <T>           The expected data type for this object.
     */
    public static <T> Option<T> disk(String key, T defaultValue, CacheKeyUpdater<T> updater) {
        return new Option<>(key, defaultValue, updater);
    }

    /**
     * Returns an Option that will use the given cache key and the given CacheKeyUpdater to write
     * unique data to disk.
     *
     * @param key     The constant cache key to use to restore cached data.
     * @param updater A non-null interface implementation used to update any unique data to disk.
     * @param <T>     The expected data type for this object.
     * @see #disk(String, Object, CacheKeyUpdater)
     */
    public static <T> Option<T> disk(String key, CacheKeyUpdater<T> updater) {
        return new Option<>(key, null, updater);
    }


    /**
     * Memory options have a null default and never change the disk cache key.
     */
    public static <T> Option<T> memory(String key) {
        return new Option<>(key, null, Option.<T>getEmptyUpdater());
    }


    public static <T> Option<T> memory(String key, T defaultValue) {
        return new Option<>(key, defaultValue, Option.<T>getEmptyUpdater());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Identity is the key string only. Two options with the same key but different
            // defaults or updaters are equal, so they replace each other in an Options map.
            return key.equals(other.key);
        }
        return false;
    }


    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{"
                + "key='"
                + key
                + '\''
                + '}';
    }


    public void update(T value, MessageDigest messageDigest) {
        // The updater gets the key's bytes along with the value, so it can tell apart options that
        // hold equal values.
        updater.update(getKeyBytes(), value, messageDigest);
    }

    /**
     * A callback interface that can be used to update data in the disk cache stored under the
     * Option's key.
     *
     * @param <T> The type of the data.
     */
    public interface CacheKeyUpdater<T> {
        /**
         * Update any data that should be stored in the cache key.
         *
         * @param keyBytes      The constant byte format of the Option's key.
         * @param value         The value set for the Option.
         * @param messageDigest The digest to be updated with any data that should be stored in
         *                      the cache key.
         */
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
