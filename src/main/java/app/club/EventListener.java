package app.club;

import org.json.JSONObject;

/**
 * Receives one event, named by type, with its JSON payload.
 */
public interface EventListener {
    void onEvent(String type, JSONObject payload);
}
