// Stand-in for the ads SDK's obfuscated type r30 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface r30 {
}
