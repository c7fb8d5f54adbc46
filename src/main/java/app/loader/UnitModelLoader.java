/*
 * Passes a model through unchanged as its own data, for models that already are the final data.
 * The shared loader builds load data keyed by an ObjectKey of the model, with a fetcher that hands
 * the same model straight back to the callback. The factory singleton always returns that same
 * loader. Neither class keeps per-request state, so one instance serves every model type through
 * unchecked casts.
 */
package app.loader;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import com.bumptech.glide.signature.ObjectKey;
import resource.core.Options;

/**
 * 모델 자체를 데이터로 그대로 돌려주는 로더
 *
 * @param <Model> 요청 시 항목을 구분할 클래스
 */
public class UnitModelLoader<Model> implements ModelLoader<Model, Model> {
    /**
     * One raw instance serves all type arguments; the cast in getInstance works because the loader
     * has no fields and never inspects Model.
     */
    private static final UnitModelLoader<?> INSTANCE = new UnitModelLoader();

    @Deprecated
    public UnitModelLoader() {
    }

    @SuppressWarnings("unchecked")
    public static <T> UnitModelLoader<T> getInstance() {
        return (UnitModelLoader<T>) INSTANCE;
    }

    @Override
    public ModelLoader.LoadData<Model> buildLoadData(
            Model model, int width, int height, Options options) {
        // The cache key wraps the model itself, so two equal models produce equal keys and share
        // cached results.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new ModelDataFetcher<>(model));
    }

    @Override
    public boolean handles(Model model) {
        return true;
    }

    public static class UnitModelLoaderFactory<Model>
            implements ModelLoaderFactory<Model, Model> {
        private static final UnitModelLoaderFactory<?> INSTANCE = new UnitModelLoaderFactory();

        @Deprecated
        public UnitModelLoaderFactory() {
        }

        @SuppressWarnings("unchecked")
        public static <T> UnitModelLoaderFactory<T> getInstance() {
            return (UnitModelLoaderFactory<T>) INSTANCE;
        }

        @Override
        public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
            return UnitModelLoader.getInstance();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }


    }

    private static class ModelDataFetcher<Model> implements DataFetcher<Model> {
        private final Model model;

        ModelDataFetcher(Model model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super Model> callback) {
            // Delivers the model synchronously on the calling thread; nothing is opened, so
            // cleanup and cancel have nothing to do.
            callback.onDataReady(model);
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public Class<Model> getDataClass() {
            // Reports the model's runtime class, which may be a subclass of Model; a null model
            // would make getClass throw here.
            return (Class<Model>) model.getClass();
        }
    }
}
