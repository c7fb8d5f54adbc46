package ads.client;

import android.os.Handler;
import android.os.Looper;

/**
 * The loader an AdLoaderStub builds: every load is answered on the main thread with failure code 1.
 */
final class AdLoaderWrapper implements AdLoader {
    private final AdLoaderStub stub;

    AdLoaderWrapper(AdLoaderStub stub, Object unused) {
        this.stub = stub;
    }

    @Override
    public void loadAd(AdRequestParams request) {
        new Handler(Looper.getMainLooper()).post(new AdLoadFailureNotifier(stub));
    }
}
