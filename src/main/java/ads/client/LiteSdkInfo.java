package ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.jc0;

public interface LiteSdkInfo extends IInterface {

    /**
     * Binder call, transaction code 1.
     */
    VersionParcel getLiteSdkVersion();

    /**
     * Binder call, transaction code 2.
     */
    jc0 getAdapterCreator();
}
