// Stand-in for the ads SDK's public AdError (not in the served 19.0.1 SDK): code, message, domain and cause.
package com.google.android.gms.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdError {
    private final int code;
    private final String message;
    private final String domain;
    private final AdError cause;

    public AdError(int code, String message, String domain, AdError cause) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("Code", code);
        object.put("Message", message);
        object.put("Domain", domain);
        object.put("Cause", cause == null ? "null" : cause.toJson());
        return object;
    }
}
