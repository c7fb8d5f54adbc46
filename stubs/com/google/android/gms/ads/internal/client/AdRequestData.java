// Stand-in for the ads SDK's ad request data: what one ad request asks for.
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.ads.search.SearchAdRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import query.AdInfo;

public class AdRequestData {
    public Date date;
    public String requestText;
    public int mode;
    public Set<String> keywords = new HashSet<>();
    public Set<String> testDeviceIds = new HashSet<>();
    /** One Bundle per adapter, keyed by the adapter's class name. */
    public Bundle adapterExtras = new Bundle();
    public AdInfo adInfo;
    public String providedId;
    public SearchAdRequest searchAdRequest;
    public boolean optionFlag;
    public int childDirectedTag = -1;
    public List<String> extraList = new ArrayList<>();
    public boolean trailingFlag;
    public Collection<String> stringList = new ArrayList<>();
    public Bundle extraBundle = new Bundle();
    public Bundle networkExtras = new Bundle();
    public Bundle customTargeting = new Bundle();
    public int httpTimeoutMillis = 60000;

    public Date getDate() { return date; }

    public String getRequestText() { return requestText; }

    public int getMode() { return mode; }

    public Set<String> getKeywords() { return keywords; }

    /** Whether this device is one of the request's test devices. */
    public boolean isTestDevice(Context context) {
        // The raw Android ID is compared here, whereas the ads SDK matches test device IDs against
        // an MD5 hash of it.
        return testDeviceIds.contains(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public Bundle getAdapterExtras(Class<?> adapterClass) { return adapterExtras.getBundle(adapterClass.getName()); }

    public AdInfo getAdInfo() { return adInfo; }

    public String getProvidedId() { return providedId; }

    public SearchAdRequest getSearchAdRequest() { return searchAdRequest; }

    public boolean getOptionFlag() { return optionFlag; }

    public int getChildDirectedTag() { return childDirectedTag; }

    public List<String> getExtraList() { return extraList; }

    public boolean getTrailingFlag() { return trailingFlag; }

    public Collection<String> getStringList() { return stringList; }

    public Bundle getExtraBundle() { return extraBundle; }

    public Bundle getNetworkExtras() { return networkExtras; }

    public Bundle getCustomTargeting() { return customTargeting; }

    public int getHttpTimeoutMillis() { return httpTimeoutMillis; }
}
