/*
 * Builds AdRequestParams from an AdRequestData. It reads the request's fields, merges them with
 * the global RequestConfiguration from MobileAdsSettingManager, and adds a caller class name taken
 * from the current stack trace. The shared instance is the usual entry point.
 */
package ads.client;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.internal.client.MobileAdsSettingManager;
import com.google.android.gms.ads.internal.client.AdRequestData;
import com.google.android.gms.ads.search.SearchAdRequest;
import com.google.android.gms.internal.ads.ClientUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import query.AdInfo;
import query.QueryInfo;

public final class AdRequestFactory {
   public final static AdRequestFactory instance = new AdRequestFactory();

   protected AdRequestFactory() {}

   public final AdRequestParams createAdRequest(Context context, AdRequestData requestData) {
      Date date = requestData.getDate();
      // A missing date is encoded as -1 rather than as a timestamp.
      long time = -1;
      if (date != null) {
         time = date.getTime();
      }
      String requestText = requestData.getRequestText();
      int mode = requestData.getMode();
      Set<String> stringSet = requestData.getKeywords();
      List keywords = null;
      // getKeywords must not return null. An empty set becomes null keywords, and a non-empty set
      // becomes an unmodifiable list copy in the set's iteration order.
      if (!stringSet.isEmpty()) {
         keywords = Collections.unmodifiableList(new ArrayList<String>(stringSet));
      }
      boolean testDevice = requestData.isTestDevice(context);
      Bundle adapterExtras = requestData.getAdapterExtras(AdMobAdapter.class);
      AdInfo adInfo = requestData.getAdInfo();
      AdQueryData adQueryData = null;
      // When AdInfo is present, its ad string is paired with the QueryInfo's query string, or with
      // an empty string when QueryInfo is null.
      if (adInfo != null) {
         QueryInfo queryInfo = adInfo.getQueryInfo();
         adQueryData = new AdQueryData(requestData.getAdInfo().getAdString(), queryInfo != null ? queryInfo.getDetails().getQueryString() : "");
      }
      String providedId = requestData.getProvidedId();
      SearchAdRequest queryRequest = requestData.getSearchAdRequest();
      QueryParcel queryData = queryRequest != null ? new QueryParcel(queryRequest.getQuery()) : null;
      Context applicationContext = context.getApplicationContext();
      String callerInfo = null;
      // Caller info is looked up only when the context has an application context. It comes from
      // ClientUtil.getCallerClassName, given this thread's stack trace and the app's package name.
      if (applicationContext != null) {
         String packageName = applicationContext.getPackageName();
         MobileAdsContext.getVersionProvider();
         callerInfo = ClientUtil.getCallerClassName(Thread.currentThread().getStackTrace(), packageName);
      }
      boolean optionFlag = requestData.getOptionFlag();
      RequestConfiguration requestConfiguration = MobileAdsSettingManager.getInstance().getRequestConfiguration();
      // The larger of the per-request and global child-directed tags is used; for example, a
      // request tag of -1 and a configured tag of 1 give 1.
      int childDirectedTag = Math.max(requestData.getChildDirectedTag(), requestConfiguration.getTagForChildDirectedTreatment());
      // Only the global under-age tag applies here, raised to -1 if it is lower.
      int underAgeOfConsentTag = Math.max(-1, requestConfiguration.getTagForUnderAgeOfConsent());
      // The rating is whichever ContentRatingComparator ranks highest between null and the
      // configured rating.
      String maxAdContentRating = Collections.max(Arrays.asList(null, requestConfiguration.getMaxAdContentRating()), ContentRatingComparator.COMPARATOR);
      List extraList = requestData.getExtraList();
      boolean trailingFlag = requestData.getTrailingFlag();
      List unmodifiableList = Collections.unmodifiableList(new ArrayList<String>(requestData.getStringList()));
      Bundle extraBundle = requestData.getExtraBundle();
      return new AdRequestParams(8, time, adapterExtras, mode, keywords, testDevice, childDirectedTag, false, providedId, queryData, null, requestText, requestData.getNetworkExtras(), requestData.getCustomTargeting(), unmodifiableList, extraBundle, callerInfo, optionFlag, adQueryData, underAgeOfConsentTag, maxAdContentRating, extraList, requestData.getHttpTimeoutMillis(),trailingFlag);
   }
}
