// Stand-in for the ads SDK's obfuscated client service j1_2, handed to ClientServices.
package com.google.android.gms.ads.internal.client;

public class j1_2 {
}
