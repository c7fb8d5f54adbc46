/*
 * Immutable carrier of one ad request. The constructor copies each of its twenty-four arguments
 * into the public final field in the same position. Nothing is checked, and lists and bundles are
 * stored by reference, so they stay shared with the caller.
 */
package ads.client;

import android.os.Bundle;

import java.util.List;

/**
 * One ad request flattened by AdRequestFactory, in its argument order.
 */
public final class AdRequestParams {
    public final int version;
    public final long time;
    public final Bundle adapterExtras;
    public final int mode;
    /**
     * Raw List types: element types are not checked on assignment, so a wrong element type
     * surfaces only when the list is read.
     */
    public final List keywords;
    public final boolean testDevice;
    public final int childDirectedTag;
    public final boolean fixedFlag;
    public final String providedId;
    public final QueryParcel queryData;
    public final Object unused;
    public final String requestText;
    public final Bundle networkExtras;
    public final Bundle customTargeting;
    public final List stringList;
    public final Bundle extraBundle;
    public final String callerInfo;
    public final boolean optionFlag;
    public final AdQueryData adQueryData;
    public final int underAgeTag;
    public final String maxAdContentRating;
    public final List extraList;
    /**
     * Stored as given: no range is enforced here, so zero or negative values pass through
     * unchanged.
     */
    public final int httpTimeoutMillis;
    public final boolean trailingFlag;

    /**
     * Arguments must come in exact field order. Neighbouring parameters of one type, such as
     * networkExtras and customTargeting, swap silently if reordered, and the compiler cannot catch
     * it.
     */
    public AdRequestParams(int version, long time, Bundle adapterExtras, int mode, List keywords, boolean testDevice,
            int childDirectedTag, boolean fixedFlag, String providedId, QueryParcel queryData, Object unused,
            String requestText, Bundle networkExtras, Bundle customTargeting, List stringList, Bundle extraBundle,
            String callerInfo, boolean optionFlag, AdQueryData adQueryData, int underAgeTag, String maxAdContentRating,
            List extraList, int httpTimeoutMillis, boolean trailingFlag) {
        this.version = version;
        this.time = time;
        this.adapterExtras = adapterExtras;
        this.mode = mode;
        this.keywords = keywords;
        this.testDevice = testDevice;
        this.childDirectedTag = childDirectedTag;
        this.fixedFlag = fixedFlag;
        this.providedId = providedId;
        this.queryData = queryData;
        this.unused = unused;
        this.requestText = requestText;
        this.networkExtras = networkExtras;
        this.customTargeting = customTargeting;
        this.stringList = stringList;
        this.extraBundle = extraBundle;
        this.callerInfo = callerInfo;
        this.optionFlag = optionFlag;
        this.adQueryData = adQueryData;
        this.underAgeTag = underAgeTag;
        this.maxAdContentRating = maxAdContentRating;
        this.extraList = extraList;
        this.httpTimeoutMillis = httpTimeoutMillis;
        this.trailingFlag = trailingFlag;
    }
}
