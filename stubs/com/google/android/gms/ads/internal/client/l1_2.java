// Stand-in for the ads SDK's obfuscated client service l1_2, handed to ClientServices.
package com.google.android.gms.ads.internal.client;

public class l1_2 {
}
