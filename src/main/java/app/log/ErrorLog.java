/*
 * Holds one error record, a message and a timestamp in seconds, together with the name of its JSON
 * file, and moves it to and from storage through FileUtil. A record is built either fresh from a
 * message, with its file named from the current time, or by reading an existing file. save writes
 * only valid records, and clear deletes the file.
 */
package app.log;

import java.io.File;

import storage.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorLog {
    private String fileName;
    private Long timestamp;
    private String errorMessage;

    public ErrorLog(File file) {
        this.fileName = file.getName();
        // Reads by bare file name only. If nothing is read, both fields stay null, and a file
        // without a timestamp key gets 0.
        JSONObject jsonObject = FileUtil.readFile(fileName, true);

        if (jsonObject != null) {
            this.timestamp = jsonObject.optLong("timestamp", 0);
            this.errorMessage = jsonObject.optString("error_message", null);
        }
    }

    public ErrorLog(String log) {
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.errorMessage = log;
        // A timestamp of 1234 gives the name error_log_1234.json, so two logs made in the same
        // second share one file.
        this.fileName = new StringBuffer().append("error_log_").append(this.timestamp).append(".json").toString();
    }

    public void clear() {
        FileUtil.deleteFile(fileName);
    }

    /**
     * Sorts newest first, because other is compared against this, so a larger timestamp comes
     * earlier. A null timestamp on this record gives -1, and a set timestamp against a null one
     * gives 1.
     */
    public int compareTo(ErrorLog other) {
        int result = -1;

        if (timestamp != null) {
            if (other.timestamp == null) {
                result = 1;
            } else {
                result = other.timestamp.compareTo(timestamp);
            }
        }

        return result;
    }

    public JSONObject getParameters() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (timestamp != null) {
                jsonObject.put("timestamp", timestamp);
            }

            jsonObject.put("error_message", errorMessage);

        } catch (JSONException e) {
            // A null result here makes toString return null as well.
            jsonObject = null;
        }

        return jsonObject;
    }

    public boolean isValid() {

        // Both fields are needed, so a record read from a missing or broken file is never saved.
        return errorMessage != null && timestamp != null;
    }

    public void save() {
        if (isValid()) FileUtil.writeFile(fileName, this.toString());
    }

    @Override
    public String toString() {
        JSONObject jsonObject = getParameters();
        return jsonObject == null ? null : jsonObject.toString();
    }
}
