package resource.core;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for decoding resources from arbitrary data types.
 *
 * @param <T> The type of the data that the resource will be loaded from.
 * @param <Z> The type of the resource that will be decoded.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns true if the given source is one that this decoder will be able to decode.
     *
     * @param source  The data to decode a resource from.
     * @param options The put of options to apply when decoding.
     */
    boolean handles(T source, Options options) throws IOException;

    /**
     * Returns a resource decoded from the given source using the given options.
     *
     * @param source  The data to decode a resource from.
     * @param options The put of options to apply when decoding.
     */
    Resource<Z> decode(T source, int width, int height, Options options)
            throws IOException;
}
