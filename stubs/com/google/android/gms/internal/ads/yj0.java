// Stand-in for the ads SDK's obfuscated client service yj0, handed to ClientServices.
package com.google.android.gms.internal.ads;

public class yj0 {
}
