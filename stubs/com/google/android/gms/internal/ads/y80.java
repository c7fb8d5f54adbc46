// Stand-in for the ads SDK's obfuscated type y80 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface y80 {
}
