/*
 * A serializable event contract that exposes a name, a category and a JSON form.
 */
package analytics.logging;

import java.io.Serializable;

import org.json.JSONObject;

public interface LogEvent extends Serializable{

    String getEventName ();

    LogCategory getLogCategory ();

    JSONObject convertToJSONObject ();

}
