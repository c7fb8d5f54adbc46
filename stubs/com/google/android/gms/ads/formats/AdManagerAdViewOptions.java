// Stand-in for the ads SDK's AdManagerAdViewOptions (not in the served 19.0.1 SDK; named in signatures only).
package com.google.android.gms.ads.formats;

public class AdManagerAdViewOptions {
}
