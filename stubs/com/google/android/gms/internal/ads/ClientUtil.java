// Stand-in for the ads SDK's client utility: SDK version and the app frame that made a request.
package com.google.android.gms.internal.ads;

import com.google.android.gms.common.internal.LibraryVersion;

public class ClientUtil {
    public static String getSdkVersion() {
        return LibraryVersion.getInstance().getVersion("play-services-ads-lite");
    }

    /** The class of the first stack frame in the app's package, or null. */
    public static String getCallerClassName(StackTraceElement[] trace, String packageName) {
        for (StackTraceElement frame : trace) {
            if (frame.getClassName().startsWith(packageName)) {
                return frame.getClassName();
            }
        }
        return null;
    }
}
