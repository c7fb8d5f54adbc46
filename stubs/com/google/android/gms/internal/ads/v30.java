// Stand-in for the ads SDK's obfuscated type v30 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface v30 {
}
