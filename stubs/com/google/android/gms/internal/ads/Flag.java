// Stand-in for the ads SDK's flag entry: a flag name with its default value.
package com.google.android.gms.internal.ads;

public class Flag {
    public final String name;
    public final long defaultValue;

    public Flag(String name, long defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
