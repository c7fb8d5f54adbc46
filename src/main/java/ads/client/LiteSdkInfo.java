/*
 * Binder interface for reading the lite SDK version and obtaining an AdapterCreator.
 */
package ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.AdapterCreator;

public interface LiteSdkInfo extends IInterface {

    VersionParcel getLiteSdkVersion();

    AdapterCreator getAdapterCreator();
}
