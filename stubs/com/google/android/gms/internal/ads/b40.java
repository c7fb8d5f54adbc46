// Stand-in for the ads SDK's obfuscated type b40 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface b40 {
}
