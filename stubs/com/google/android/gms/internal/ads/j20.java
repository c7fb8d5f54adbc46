// Stand-in for the ads SDK's obfuscated type j20 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface j20 {
}
