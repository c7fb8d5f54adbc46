// Stand-in for the ads SDK's media content of a native ad, which NativeMedia.getMediaContent returns (named in signatures only).
package com.google.android.gms.internal.ads;

public interface MediaContentHandle {
}
