package ads.client;

/**
 * A loaded ad response, as far as AdDescriptor reads it.
 */
public interface AdResponseHandle {
    String getDescription();
}
