// Stand-in for the ads SDK's public ResponseInfo (the served 19.0.1 one has no getResponseString()).
package ads.loading;

public final class ResponseInfo {
    private final String responseString;

    public ResponseInfo(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
