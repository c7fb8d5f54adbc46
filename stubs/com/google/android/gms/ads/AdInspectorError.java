// Stand-in for the ads SDK's public AdInspectorError (not in the served 19.0.1 SDK; named in a signature only).
package com.google.android.gms.ads;

public final class AdInspectorError {
}
