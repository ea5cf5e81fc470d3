package app.net;

import org.json.JSONObject;

/**
 * Receives the fetched JSON document, or null if the fetch failed.
 */
public interface JsonCallback {
	void onResult(JSONObject json);
}
