package app.loader;

/**
 * Gives the loader registered for a model and data class.
 */
public interface MultiModelLoaderFactory {
    <Model, Data> ModelLoader<Model, Data> build(Class<Model> modelClass, Class<Data> dataClass);
}
