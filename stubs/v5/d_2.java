// Stand-in for the ads SDK's obfuscated flag entry (v5.d_2): a flag name with its default value.
package v5;

public class d_2 {
    public final String name;
    public final long defaultValue;

    public d_2(String name, long defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
