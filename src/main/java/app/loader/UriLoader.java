/*
 * Loads local data for file, android.resource and content Uris through the platform
 * ContentResolver. handles filters by those schemes. buildLoadData keys the request by the Uri and
 * asks a ContentUriFetcherFactory for a fetcher. Each of the three nested factories plays both
 * roles: as a ModelLoaderFactory it builds a UriLoader that points back at itself, and as a
 * ContentUriFetcherFactory it creates the matching Glide fetcher for asset file descriptors,
 * parcel file descriptors or input streams. The resolver passed to a factory's constructor is
 * shared by every fetcher that factory makes.
 */
package app.loader;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.signature.ObjectKey;
import resource.core.Options;

/**
 * Loads data for a given file, android.resource or content {@link Uri} using a fetcher
 * built by a {@link ContentUriFetcherFactory}.
 *
 * @param <Data> The type of data loaded from the given Uri.
 */
public class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * The set uses ContentResolver constants, so the accepted schemes are file, android.resource
     * and content. Any other scheme, or no scheme at all, makes handles return false.
     */
    private static final Set<String> SCHEMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    ContentResolver.SCHEME_FILE,
                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                    ContentResolver.SCHEME_CONTENT)));

    /**
     * This field decides the data type: the same loader code yields streams or descriptors
     * depending on which factory is passed in.
     */
    private final ContentUriFetcherFactory<Data> dataFetcherFactory;

    public UriLoader(ContentUriFetcherFactory<Data> dataFetcherFactory) {
        this.dataFetcherFactory = dataFetcherFactory;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(
            Uri uri, int width, int height, Options options) {
        // A new fetcher is made on every call, but the key depends only on the Uri, so equal Uris
        // share a cache key whatever the width, height or options.
        return new ModelLoader.LoadData<>(
                new ObjectKey(uri), dataFetcherFactory.build(uri));
    }


    @Override
    public boolean handles(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    public static final class ContentAssetFileDescriptorFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
            UriLoader.ContentUriFetcherFactory<AssetFileDescriptor> {

        private final ContentResolver contentResolver;

        public ContentAssetFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<AssetFileDescriptor> build(Uri uri) {
            // Wraps the Uri in Glide's asset-file-descriptor fetcher, which reads through the
            // stored ContentResolver.
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // Passing this makes the factory also the fetcher source, so the built loader shares
            // its ContentResolver; multiFactory is not consulted.
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ContentParcelFileDescriptorFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
            UriLoader.ContentUriFetcherFactory<ParcelFileDescriptor> {

        private final ContentResolver contentResolver;

        public ContentParcelFileDescriptorFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> build(Uri uri) {
            // Same pattern as the asset variant, but the fetcher yields a ParcelFileDescriptor.
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ContentStreamFactory
            implements ModelLoaderFactory<Uri, InputStream>, UriLoader.ContentUriFetcherFactory<InputStream> {

        private final ContentResolver contentResolver;

        public ContentStreamFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public DataFetcher<InputStream> build(Uri uri) {
            // Same pattern again, with a fetcher that yields an InputStream read through the
            // resolver.
            return new StreamLocalUriFetcher(contentResolver, uri);
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader<>(this);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /**
     * Sits between the scheme check and how the data is actually read: called once per request
     * with the Uri, it returns the fetcher that the LoadData will run.
     */
    public interface ContentUriFetcherFactory<Data> {
        DataFetcher<Data> build(Uri uri);
    }
}
