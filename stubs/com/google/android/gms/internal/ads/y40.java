// Stand-in for the ads SDK's obfuscated client service y40, handed to ClientServices.
package com.google.android.gms.internal.ads;

public class y40 {
}
