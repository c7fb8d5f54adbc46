// Stand-in for the ads SDK's obfuscated type h90 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface h90 {
}
