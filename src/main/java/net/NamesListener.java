package net;

import org.json.JSONArray;

/** Receives the names fetched by {@link LobbyFetcher}, or null when the fetch failed. */
public interface NamesListener {
	/**
	 * Called on the UI thread; names is null when the fetch failed.
	 */
	void onNamesReceived(JSONArray names);
}
