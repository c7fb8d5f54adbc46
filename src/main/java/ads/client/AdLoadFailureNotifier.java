/*
 * Runnable that reports load failure code 1 to the AdEventListener stored on an AdLoaderStub, and
 * does nothing when no listener has been set.
 */
package ads.client;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.ClientLog;

final class AdLoadFailureNotifier implements Runnable {
    final AdLoaderStub loader;

    AdLoadFailureNotifier(AdLoaderStub iAdLoader) {
        this.loader = iAdLoader;
    }

    @Override
    public final void run() {
        if (AdLoaderStub.getListener(loader) != null) {
            try {
                // keeps the catch legal; the listener call may throw RemoteException
                if (false) {
                    throw (RemoteException) null;
                }
                AdLoaderStub.getListener(loader).onAdFailedToLoad(1);
            } catch (RemoteException e) {
                ClientLog.warn("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
