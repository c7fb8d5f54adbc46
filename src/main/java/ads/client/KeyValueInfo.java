/*
 * An immutable key and value pair exposed through ClientInfoBase's getters; both strings are
 * stored as given, including null.
 */
package ads.client;

/**
 * Info that stores a value for a key
 */
public final class KeyValueInfo extends ClientInfoBase {
    private final String key;
    private final String value;

    public KeyValueInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final String getValue() {
        return value;
    }
}
