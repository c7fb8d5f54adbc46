// Stand-in for the ads SDK's obfuscated type t80 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface t80 {
}
