package ads.loading;

public final class AdsAttrIds {

    /**
     * Order matters: each AdsAttrs_ index below reads its value at that position, so reordering
     * breaks lookups.
     */
    public static final int[] AdsAttrs = { 2130968610, 2130968611, 2130968612 };
    /**
     * <p>This symbol is the offset where the adSize
     * attribute's value can be found in the {@link #AdsAttrs} array.
     */
    public static final int AdsAttrs_adSize = 0;

    /**
     * <p>This symbol is the offset where the adSizes
     * attribute's value can be found in the {@link #AdsAttrs} array.
     */
    public static final int AdsAttrs_adSizes = 1;

    /**
     * <p>This symbol is the offset where the adUnitId
     * attribute's value can be found in the {@link #AdsAttrs} array.
     */
    public static final int AdsAttrs_adUnitId = 2;
}
