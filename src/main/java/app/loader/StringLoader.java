package app.loader;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import resource.core.Options;

/**
 * 문자열 모델을 Uri 로 변환해 Uri 로더에 위임하는 로더
 */
public class StringLoader<Data> implements ModelLoader<String, Data> {
    private final ModelLoader<Uri, Data> uriLoader;

    public StringLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    private static Uri parseUri(String model) {
        // 문자열이 없으면 null
        if (TextUtils.isEmpty(model)) return null;

        Uri uri;

        // 모델이 / 문자로 시작하지 않고, 구문 분석 후 스킴이 있으면 URI 값을 리턴
        if (model.charAt(0) != '/') {
            uri = Uri.parse(model);
            // A string that parses without a scheme falls through to the file path branch.
            if (uri.getScheme() != null) {
                return uri;
            }
        }

        uri = fileUri(model);
        return uri;
    }

    /**
     * 지정된 문자열에 대한 파일 Uri 리턴
     *
     * @param path - 파일 경로
     * @return 파일 Uri 리턴
     */
    private static Uri fileUri(String path) {
        File file = new File(path);
        return Uri.fromFile(file);
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
        // 모델 문자열에서 URI 값 얻고 URI 값이 없거나 처리할 수 없으면 null
        Uri uri = parseUri(model);

        // handles() accepts every string, so unsupported schemes are rejected here by returning
        // null rather than throwing.
        if (uri == null || !uriLoader.handles(uri)) {
            return null;
        }

        return uriLoader.buildLoadData(uri, width, height, options);
    }

    @Override
    public boolean handles(String model) {
        // All strings are handled
        return true;
    }

    /**
     * Each factory wraps whichever Uri loader the multi factory registers for the same data type.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor> {

        @Override
        public ModelLoader<String, AssetFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class StreamFactory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
