/*
 * Turns incoming binder transactions into calls on the VideoEventListener methods, using the
 * interface token passed to the base class.
 */
package ads.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.BaseStub;

/**
 * Binder stub for video events, codes in VideoLifecycleCallbacks' order.
 */
public abstract class VideoEventCallbacks extends BaseStub implements VideoEventListener {
    public VideoEventCallbacks() {
        super("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1: onVideoStart(); break;
            case 2: onVideoPlay(); break;
            case 3: onVideoPause(); break;
            case 4: onVideoEnd(); break;
            // Code 5 carries one int, and any nonzero value means muted.
            case 5: onVideoMute(data.readInt() != 0); break;
            // Unknown codes return false without writing a reply.
            default: return false;
        }
        // A handled call writes an empty exception header so the caller sees success.
        reply.writeNoException();
        return true;
    }
}
