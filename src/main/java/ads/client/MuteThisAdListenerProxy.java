/*
 * Client-side proxy that turns onMuteThisAd into transaction code 1 carrying only the interface
 * token, the code MuteThisAdListenerStub dispatches on.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.BaseProxy;

final class MuteThisAdListenerProxy extends BaseProxy implements MuteThisAdListener {
    MuteThisAdListenerProxy(IBinder impl) {
        super(impl, "com.google.android.gms.ads.internal.client.IMuteThisAdListener");
    }

    @Override
    public final void onMuteThisAd() {
        this.transactAndReadExceptionReturnVoid(1, this.obtainAndWriteInterfaceToken());
    }
}
