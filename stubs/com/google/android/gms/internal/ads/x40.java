// Stand-in for the ads SDK's obfuscated client service x40, handed to ClientServices.
package com.google.android.gms.internal.ads;

public class x40 {
}
