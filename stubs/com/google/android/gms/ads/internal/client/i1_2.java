// Stand-in for the ads SDK's obfuscated client service i1_2, handed to ClientServices.
package com.google.android.gms.ads.internal.client;

public class i1_2 {
}
