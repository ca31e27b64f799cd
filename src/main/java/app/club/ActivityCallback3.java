package app.club;

import org.json.JSONObject;

/**
 * Receives the JSON request that a confirmed dialog built, to be sent on by its owner.
 */
public interface ActivityCallback3 {
    void dispatch(JSONObject json);
}
