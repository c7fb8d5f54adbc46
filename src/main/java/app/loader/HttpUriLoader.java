/*
 * Adapts http and https Uris to the GlideUrl model. handles accepts a Uri only when its scheme is
 * one of those two. buildLoadData turns the Uri into its string form and passes it to a wrapped
 * GlideUrl loader, with width, height and options unchanged. The nested factory gets that wrapped
 * loader from the multi-model factory, so stream loading for web Uris reuses whichever
 * GlideUrl-to-InputStream loader is registered.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import resource.core.Options;

/**
 * Translates http:// and https:// Uris into {@link GlideUrl} models by converting
 * the Uri to a string and reusing the url loader to load data.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * The scheme match is exact and case-sensitive. A Uri with no scheme gives null, which the set
     * does not contain, so that Uri is rejected.
     */
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

    private final ModelLoader<GlideUrl, Data> glideUrlLoader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> urlLoader) {
        this.glideUrlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(Uri uri, int width,
                                                                                         int height,
                                                                                         Options options) {
        // This method accepts any Uri and forwards its full string, so callers are expected to
        // check handles first; for a non-web Uri the delegate alone decides the outcome.
        GlideUrl url = new GlideUrl(uri.toString());
        return glideUrlLoader.buildLoadData(url, width, height, options);
    }

    @Override
    public boolean handles(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    public static class HttpUriStreamFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            // The GlideUrl-to-InputStream loader is requested each time build runs; teardown has
            // nothing to release because the factory holds no state.
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
