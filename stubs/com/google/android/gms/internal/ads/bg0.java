// Stand-in for the ads SDK's obfuscated client service bg0, handed to ClientServices.
package com.google.android.gms.internal.ads;

public class bg0 {
}
