package resource.core;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Option, Options, MultiTransformation and HttpException. */
public class ResourceCoreTest {
    static final List<String> log = new ArrayList<>();

    static final Option.CacheKeyUpdater<Integer> UPDATER = new Option.CacheKeyUpdater<Integer>() {
        @Override
        public void update(byte[] keyBytes, Integer value, MessageDigest md) {
            md.update(keyBytes);
            md.update(value.byteValue());
        }
    };

    static final class Res implements Resource<String> {
        final String value;
        Res(String value) { this.value = value; }
        @Override public Class<String> getResourceClass() { return String.class; }
        @Override public String get() { return value; }
        @Override public int getSize() { return value.length(); }
        @Override public void recycle() { log.add("recycle " + value); }
    }

    static final class Append implements Transformation<String> {
        final String suffix;
        Append(String suffix) { this.suffix = suffix; }
        @Override public Resource<String> transform(android.content.Context c, Resource<String> r, int w, int h) {
            return suffix.isEmpty() ? r : new Res(r.get() + suffix);
        }
        @Override public void updateDiskCacheKey(MessageDigest md) { md.update(suffix.getBytes(CHARSET)); }
        @Override public boolean equals(Object o) { return o instanceof Append && ((Append) o).suffix.equals(suffix); }
        @Override public int hashCode() { return suffix.hashCode(); }
    }

    private static byte[] digest(Key key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(md);
        return md.digest();
    }

    @Test
    public void optionsHoldValuesOverDefaultsAndFeedTheDiskKey() throws Exception {
        Option<Integer> quality = Option.disk("quality", 90, UPDATER);
        Option<String> label = Option.memory("label", "none");
        assertEquals(Integer.valueOf(90), quality.getDefaultValue());
        assertNull(Option.memory("plain").getDefaultValue());
        assertEquals(quality, Option.disk("quality", UPDATER)); // equal by key only
        assertEquals(quality.hashCode(), Option.memory("quality").hashCode());

        Options options = new Options();
        assertEquals(Integer.valueOf(90), options.get(quality));
        assertSame(options, options.set(quality, 50).set(label, null));
        assertEquals(Integer.valueOf(50), options.get(quality));
        assertNull(options.get(label)); // a stored null beats the default

        Options same = new Options();
        same.putAll(options);
        assertEquals(options, same);
        assertEquals(options.hashCode(), same.hashCode());
        assertArrayEquals(digest(options), digest(same));
        same.set(quality, 60);
        assertNotEquals(options, same);
        assertNotEquals(java.util.Arrays.toString(digest(options)), java.util.Arrays.toString(digest(same)));

        Options memoryOnly = new Options().set(label, "x");
        assertArrayEquals(digest(new Options()), digest(memoryOnly)); // memory options leave the key alone
        try {
            Option.memory("");
            fail("empty key accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void multiTransformationAppliesInOrderAndRecyclesIntermediates() throws Exception {
        log.clear();
        Res original = new Res("a");
        MultiTransformation<String> multi = new MultiTransformation<>(new Append("b"), new Append(""), new Append("c"));
        Resource<String> out = multi.transform(null, original, 1, 1);
        assertEquals("abc", out.get());
        assertEquals("[recycle ab]", log.toString()); // not the original, not the final result
        assertSame(original, new MultiTransformation<>(new Append("")).transform(null, original, 1, 1));
        assertEquals(multi, new MultiTransformation<>(java.util.Arrays.asList(new Append("b"), new Append(""), new Append("c"))));
        assertArrayEquals(digest(multi), digest(new MultiTransformation<>(new Append("bc"))));
        try {
            new MultiTransformation<String>(Collections.<Transformation<String>>emptyList());
            fail("empty list accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("MultiTransformation must contain at least one Transformation", e.getMessage());
        }
    }

    @Test
    public void httpExceptionCarriesStatusInItsMessage() {
        assertEquals("Http request failed, status code: 404", new HttpException(404).getMessage());
        HttpException unknown = new HttpException("timeout");
        assertEquals(HttpException.UNKNOWN, unknown.getStatusCode());
        assertEquals("timeout, status code: -1", unknown.getMessage());
        Throwable cause = new RuntimeException();
        HttpException full = new HttpException("bad", 500, cause);
        assertEquals(500, full.getStatusCode());
        assertSame(cause, full.getCause());
    }
}
