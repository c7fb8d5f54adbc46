package resource.core;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming loaded resources before they are returned.
 *
 * @param <T> The type of resource being transformed.
 */
public interface Transformation<T> extends Key {

    /**
     * Returns a resource containing the transformed resource data, possibly recycling and reusing
     * {@code resource}.
     *
     * @param context   The context to use to transform the given resource.
     * @param resource  The {@link Resource} containing the decoded Resource
     * @param outWidth  A width hint for the size of the transformed {@code Resource}.
     * @param outHeight A height hint for the size of the transformed {@code Resource}.
     * @return A new or reused resource object containing the transformed data of the {@code
     * Resource}, or the {@code Resource} passed in unchanged if no transformation was applied
     */
    Resource<T> transform(
            Context context, Resource<T> resource, int outWidth, int outHeight);

    /**
     * Re-declared to stress that every setting that changes the output must be written to the
     * digest; otherwise different results share one disk cache key.
     */
    @Override
    void updateDiskCacheKey(MessageDigest messageDigest);
}
