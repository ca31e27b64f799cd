package app.club;

import org.json.JSONObject;

/**
 * Hands a JSON result on to the step that follows it, such as the session of a confirmed
 * challenge.
 */
public interface ActivityCallback {
    void accept(JSONObject result);
}
