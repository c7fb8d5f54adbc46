package resource.core;

import java.io.File;

/**
 * An interface for writing data to some persistent data store (i.e. a local File cache).
 *
 * @param <T> The type of the data that will be written.
 */
public interface Encoder<T> {
    /**
     * Writes the given data to the given file and returns True if the write completed
     * sucessfully.
     *
     * @param data    The data to write.
     * @param file    The File to write the data to.
     * @param options The put of options to apply when encoding.
     */
    boolean encode(T data, File file, Options options);
}
