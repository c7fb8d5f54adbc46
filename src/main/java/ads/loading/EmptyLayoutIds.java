/*
 * Holds one integer resource identifier for an empty layout as a compile-time constant.
 */
package ads.loading;

public  final class EmptyLayoutIds {
    public static final int admob_empty_layout = 2131492907;
}
