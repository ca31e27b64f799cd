package app.club;

import org.json.JSONObject;

/**
 * Receives one event, with its error message (null on success) and its JSON payload.
 */
public interface EventListener {
    void onEvent(String error, JSONObject payload);
}
