/*
 * The first test builds a StringLoader over a MultiModelLoaderFactory. That factory hands out a
 * content-stream UriLoader for Uri models and a recording GlideUrl loader for everything else. The
 * test then checks which strings become local-Uri load data, what HttpUriLoader forwards, and what
 * UnitModelLoader's fetcher delivers. The second test checks that ImageHeaderParserChain asks its
 * parsers in list order and rewinds the stream between them. It relies on a parser that consumes
 * bytes, and on streams that cannot mark themselves.
 */
package app.loader;

import android.content.ContentResolver;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserChain;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.signature.ObjectKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import resource.core.Options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** app.loader's loaders and ImageHeaderParserChain's parser queries. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
    @Test
    public void loadersBuildTheirLoadData() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The factory argument is null, so this relies on ContentStreamFactory needing only the
        // ContentResolver.
        final ModelLoader<Uri, InputStream> uriLoader = new UriLoader.ContentStreamFactory(resolver).build((MultiModelLoaderFactory) null);
        final List<GlideUrl> urls = new ArrayList<>();
        // Records every GlideUrl it is asked for and returns load data without a fetcher, so
        // whatever HttpUriLoader forwards can be read back from urls.
        final ModelLoader<GlideUrl, InputStream> urlLoader = new ModelLoader<GlideUrl, InputStream>() {
            @Override public LoadData<InputStream> buildLoadData(GlideUrl url, int w, int h, Options o) {
                urls.add(url);
                return new LoadData<>(url, null);
            }
            @Override public boolean handles(GlideUrl url) { return true; }
        };
        MultiModelLoaderFactory factory = new MultiModelLoaderFactory() {
            @SuppressWarnings("unchecked")
            @Override public <M, D> ModelLoader<M, D> build(Class<M> model, Class<D> data) {
                // The factory routes by model class: Uri requests get the content loader, and
                // every other class gets the recording URL loader.
                return (ModelLoader<M, D>) (model == Uri.class ? uriLoader : urlLoader);
            }
        };
        ModelLoader<String, InputStream> strings = new StringLoader.StreamFactory().build(factory);
        Options options = new Options();

        ModelLoader.LoadData<InputStream> content = strings.buildLoadData("content://words/1", 10, 10, options);
        assertEquals(new ObjectKey(Uri.parse("content://words/1")), content.sourceKey);
        assertTrue(content.fetcher instanceof StreamLocalUriFetcher);
        // A bare path with no scheme is turned into a file Uri before the Uri loader sees it.
        assertEquals(new ObjectKey(Uri.fromFile(new java.io.File("/sdcard/a.png"))),
                strings.buildLoadData("/sdcard/a.png", 10, 10, options).sourceKey);
        // An empty string produces no load data at all.
        assertNull(strings.buildLoadData("", 10, 10, options));
        assertNull(strings.buildLoadData("http://host/a.png", 10, 10, options)); // not a local Uri
        // android.resource is among the accepted schemes. The upper-case "CONTENT" is rejected, so
        // the scheme match is case-sensitive.
        assertTrue(uriLoader.handles(Uri.parse("android.resource://pkg/1")));
        assertFalse(uriLoader.handles(Uri.parse("CONTENT://x")));

        ModelLoader<Uri, InputStream> http = new HttpUriLoader.HttpUriStreamFactory().build(factory);
        // https is accepted and ftp is not.
        assertTrue(http.handles(Uri.parse("https://host/a?b=1#c")));
        assertFalse(http.handles(Uri.parse("ftp://host/a")));
        // The whole Uri, query and fragment included, reaches the GlideUrl loader unchanged as the
        // first recorded URL.
        http.buildLoadData(Uri.parse("https://host/a?b=1#c"), 1, 1, options);
        assertEquals("https://host/a?b=1#c", urls.get(0).toStringUrl());

        // UnitModelLoader hands back the model itself as the data, keyed by an ObjectKey on that
        // model.
        ModelLoader.LoadData<String> unit = new UnitModelLoader.UnitModelLoaderFactory<String>().build(factory)
                .buildLoadData("model", 1, 1, options);
        final List<String> got = new ArrayList<>();
        // got is checked straight after this call without idling, so the fetcher must call
        // onDataReady synchronously.
        unit.fetcher.loadData(Priority.HIGH, new DataFetcher.DataCallback<String>() {
            @Override public void onDataReady(String data) { got.add(data); }
            @Override public void onLoadFailed(Exception e) { got.add("failed"); }
        });
        assertEquals(Arrays.asList("model"), got);
        assertEquals(DataSource.LOCAL, unit.fetcher.getDataSource());
        assertSame(String.class, unit.fetcher.getDataClass());
        assertEquals(new ObjectKey("model"), unit.sourceKey);
    }

    /** Reads what it is given and answers nothing, so the next parser must start from the mark again. */
    static final class Greedy implements ImageHeaderParser {
        @Override public ImageType getType(InputStream is) throws IOException { is.skip(8); return ImageType.UNKNOWN; }
        @Override public ImageType getType(ByteBuffer bb) { return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool pool) throws IOException { is.skip(8); return -1; }
        @Override public int getOrientation(ByteBuffer bb, ArrayPool pool) { return -1; }
    }

    /** Answers the first byte it reads as the orientation. */
    static final class FirstByte implements ImageHeaderParser {
        @Override public ImageType getType(InputStream is) { return ImageType.UNKNOWN; }
        @Override public ImageType getType(ByteBuffer bb) { return ImageType.UNKNOWN; }
        @Override public int getOrientation(InputStream is, ArrayPool pool) throws IOException { return is.read(); }
        @Override public int getOrientation(ByteBuffer bb, ArrayPool pool) { return -1; }
    }

    /**
     * Without mark support from the stream, the chain itself has to make each parser start from
     * byte 0.
     */
    private static InputStream unmarkable(byte[] bytes) {
        return new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override public boolean markSupported() { return false; }
        };
    }

    @Test
    public void parsersAreAskedInOrderUntilOneAnswers() throws Exception {
        ArrayPool pool = new LruArrayPool();
        // Enough header bytes for DefaultImageHeaderParser to report PNG.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D, 'I', 'H', 'D', 'R'};
        List<ImageHeaderParser> parsers = Arrays.asList(new Greedy(), new DefaultImageHeaderParser());
        // Greedy has already consumed 8 of the 16 bytes, yet the second parser still finds PNG, so
        // the chain rewound in between.
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserChain.getType(parsers, unmarkable(png), pool));
        assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserChain.getType(parsers, ByteBuffer.wrap(png)));
        // A null stream gives UNKNOWN rather than an exception.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserChain.getType(parsers, (InputStream) null, pool));
        // When the only parser never answers, the chain falls back to UNKNOWN.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                ImageHeaderParserChain.getType(Collections.<ImageHeaderParser>singletonList(new Greedy()), new ByteArrayInputStream(png), pool));

        byte[] six = {6, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        // Greedy skips 8 bytes and answers -1. FirstByte then reads six[0] = 6. Without a rewind
        // it would read six[8] = 8.
        assertEquals(6, ImageHeaderParserChain.getOrientation(Arrays.asList(new Greedy(), new FirstByte()), unmarkable(six), pool));
        // -1 from every parser, or a null stream on the next line, ends as -1.
        assertEquals(-1, ImageHeaderParserChain.getOrientation(Collections.<ImageHeaderParser>singletonList(new Greedy()), unmarkable(six), pool));
        assertEquals(-1, ImageHeaderParserChain.getOrientation(parsers, (InputStream) null, pool));
    }
}
