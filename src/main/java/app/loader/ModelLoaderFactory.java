package app.loader;

/**
 * Builds a ModelLoader, which may depend on other loaders of the MultiModelLoaderFactory.
 */
public interface ModelLoaderFactory<T, Y> {
    ModelLoader<T, Y> build(MultiModelLoaderFactory multiFactory);

    void teardown();
}
