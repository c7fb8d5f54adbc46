// Stand-in for the ads SDK's obfuscated client service yj0, handed to r_2.
package com.google.android.gms.internal.ads;

public class yj0 {
}
