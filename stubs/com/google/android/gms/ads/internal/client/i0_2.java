// Stand-in for the ads SDK's obfuscated type i0_2 (named in signatures only).
package com.google.android.gms.ads.internal.client;

public interface i0_2 {
}
