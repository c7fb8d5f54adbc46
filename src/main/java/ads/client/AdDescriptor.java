/*
 * Wraps an AdResponseHandle and reads its description once, at construction, so later
 * getDescription and toString calls return the cached text without calling the handle again.
 */
package ads.client;

import android.os.RemoteException;

import ads.loading.Descriptive;
import com.google.android.gms.internal.ads.ClientLog;

public final class AdDescriptor implements Descriptive {
    private final AdResponseHandle delegate;
    private final String description;

    public AdDescriptor(AdResponseHandle adResponseHandle) {
        this.delegate = adResponseHandle;
        String text = null;
        try {
            // keeps the catch legal; the handle call may throw RemoteException
            if (false) {
                throw (RemoteException) null;
            }
            text = adResponseHandle.getDescription();
        } catch (RemoteException e) {
            ClientLog.error("", e);
        }
        this.description = text;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final String toString() {
        return this.description;
    }
    public final AdResponseHandle getDelegate() {
        return this.delegate;
    }
}
