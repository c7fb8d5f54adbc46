/*
 * Contract for turning a model into a cache key plus the fetcher that loads its data at a given
 * width and height.
 */
package app.loader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

import resource.core.Options;

/**
 * Turns a model into the data a fetcher loads, with resource.core.Options.
 */
public interface ModelLoader<Model, Data> {
    LoadData<Data> buildLoadData(Model model, int width, int height, Options options);

    boolean handles(Model model);

    /**
     * Pairs the key of the source data with the fetcher that produces it; both are fixed once
     * built.
     */
    class LoadData<Data> {
        public final Key sourceKey;
        public final DataFetcher<Data> fetcher;

        public LoadData(Key sourceKey, DataFetcher<Data> fetcher) {
            this.sourceKey = sourceKey;
            this.fetcher = fetcher;
        }
    }
}
