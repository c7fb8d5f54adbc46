// Stand-in for the ads SDK's obfuscated client service y40, handed to r_2.
package com.google.android.gms.internal.ads;

public class y40 {
}
