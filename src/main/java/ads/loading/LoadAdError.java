/*
 * Ad load error that extends the Play Services AdError with the ResponseInfo of the failed
 * request. toString renders the JSON from toJson indented by two spaces, and falls back to a fixed
 * message if building that JSON throws.
 */
package ads.loading;

import com.google.android.gms.ads.AdError;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain, cause);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    @Override
    public String toString() {
        String output = "Error forming toString output.";

        try {
            output = toJson().toString(2);
        }catch (JSONException ex) {
            // keep the fallback text
        }

        return output;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();

        ResponseInfo responseInfo = getResponseInfo();
        // A missing response is written as the string "null", so the key is always present in the
        // output.
        object.put("Response Info", responseInfo == null ? "null" : responseInfo.getResponseString());
        return object;
    }
}
