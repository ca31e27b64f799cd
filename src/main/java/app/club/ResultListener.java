/*
 * Callback taking a numeric status, a JSON body and an error string.
 */
package app.club;

import org.json.JSONObject;

public interface ResultListener { void onResult(int status, JSONObject body, String error); }
