package ads.client;

import android.os.IInterface;

/**
 * Binder interface told when ad metadata changes.
 */
public interface AdMetadataListener extends IInterface {
    void onAdMetadataChanged();
}
