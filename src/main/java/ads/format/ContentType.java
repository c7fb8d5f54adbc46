/*
 * Defines three content types, each pairing a lowercase label, returned by toString, with an int
 * code; UNKNOWN is the default.
 */
package ads.format;

@Deprecated
public enum ContentType {
    UNKNOWN("unknown", 0), OPEN_GRAPH("open_graph", 1), PAGE("page", 2);

    public static ContentType DEFAULT = UNKNOWN;

    private String label;
    private int value;

    private ContentType(String label, int value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Linear search over values: fromInt(2) gives PAGE, while a code with no match, such as 5,
     * gives null.
     */
    public static ContentType fromInt(int value) {
        for (ContentType t : values())
            if (t.getValue() == value)
                return t;
        return null;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
