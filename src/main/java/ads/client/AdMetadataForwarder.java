/*
 * Adapts a metadata-change callback stub to an AdMetadataListener fixed at construction. Each
 * onAdMetadataChanged call is passed straight through, or ignored when the listener given was
 * null.
 */
package ads.client;

import ads.client.AdMetadataListener;

/**
 * Forwards ad metadata changes to the wrapped {@link AdMetadataListener}.
 */
public final class AdMetadataForwarder extends AdMetadataListenerStub {
    private final AdMetadataListener listener;

    public AdMetadataForwarder(AdMetadataListener onAdMetadataChangedListener) {
        this.listener = onAdMetadataChangedListener;
    }

    @Override
    public final void onAdMetadataChanged() {
        AdMetadataListener listenerTmp = listener;
        if (listenerTmp != null) {
            listenerTmp.onAdMetadataChanged();
        }
    }
}
