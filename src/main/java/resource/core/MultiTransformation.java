package resource.core;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import com.bumptech.glide.load.engine.Resource;

/**
 * A transformation that applies one or more transformations in order to a resource.
 *
 * @param <T> The type of {@link Resource} that will be transformed.
 */
public class MultiTransformation<T> implements Transformation<T> {
    private final Collection<? extends Transformation<T>> transformations;

    /**
     * Constructor for creating transformations to apply to a resource.
     *
     * @param transformations A collection of individual transformations to apply to a resource
     *                        in order.
     */

    public MultiTransformation(Collection<? extends Transformation<T>> transformations) {
        // At least one transformation is required; both constructors reject an empty input.
        if (transformations.isEmpty()) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        this.transformations = transformations;
    }

    /**
     * Constructor for creating transformations to apply to a resource.
     *
     * @param transformationRs An array of at least one transformation to apply to a
     *                         resource in order.
     */
    @SafeVarargs
    public MultiTransformation(Transformation<T>... transformationRs) {
        if (transformationRs.length == 0) {
            throw new IllegalArgumentException(
                    "MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformationRs);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            // Equality depends on element order and each element's equals, so the same
            // transformations in another order are not equal.
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> previous = resource;

        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
            // Only intermediate results are recycled. The caller's original resource is never
            // recycled, and neither is a result the transformation returned unchanged, because
            // that object becomes the next input or the final output.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Each transformation writes to the digest in sequence, so reordering them changes the
        // disk cache key.
        for (Transformation<T> transformation : transformations) {
            transformation.updateDiskCacheKey(messageDigest);
        }
    }
}
