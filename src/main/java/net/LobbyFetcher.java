package net;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import app.net.ApiClient;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;

/**
 * Fetches the names of the players the logged-in user has already played in the meijin league
 * (room "M") and hands them to the listener on the UI thread, null on failure.
 */
public class LobbyFetcher extends AsyncTask<Void, Void, JSONArray> {
	private final NamesListener listener;

	public LobbyFetcher(NamesListener listener) {
		this.listener = listener;
	}

	@Override
	protected JSONArray doInBackground(Void... params) {
		Lanrinia24App app = Lanrinia24App.getInstance();
		JSONObject json = ApiClient.fetchJson(app, R.string.meijin_played_url, app.getLoginName(), app.getPlayerPassword());
		// A missing reply, or a "result" other than true, counts as failure. So does a reply
		// without a "names" array, because optJSONArray then gives null.
		if (json == null || !json.optBoolean("result", false)) {
			return null;
		}
		return json.optJSONArray("names");
	}

	@Override
	protected void onPostExecute(JSONArray names) {
		// Runs on the UI thread; the listener gets null for every kind of failure.
		listener.onNamesReceived(names);
	}
}
