package ads.client;

/**
 * A key and its value.
 */
public abstract class ClientInfoBase {
    public abstract String getKey();

    public abstract String getValue();
}
