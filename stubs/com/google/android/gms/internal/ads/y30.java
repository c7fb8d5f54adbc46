// Stand-in for the ads SDK's obfuscated type y30 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface y30 {
}
