package resource.core;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Represents keys that are used to uniquely identify relevant components in the caching system.
 * <p>
 * <p>Note - implementations are expected to override {@link #equals(Object)} and {@link
 * #hashCode()}.
 */
public interface Key {
    String STRING_CHARSET_NAME = "UTF-8";
    /**
     * Charset shared by key implementations, so string fields feed the same bytes into a digest
     * whatever the platform default is.
     */
    Charset CHARSET = Charset.forName(STRING_CHARSET_NAME);

    /**
     * Adds all uniquely identifying information to the given digest.
     */
    void updateDiskCacheKey(MessageDigest messageDigest);

    //注意这个一定要重写
    @Override
    boolean equals(Object o);
    @Override
    int hashCode();
}
