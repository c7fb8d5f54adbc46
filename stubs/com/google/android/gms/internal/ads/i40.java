// Stand-in for the ads SDK's obfuscated type i40 (named in signatures only).
package com.google.android.gms.internal.ads;

public interface i40 {
}
