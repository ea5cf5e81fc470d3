package net;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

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
		String url;
		try {
			url = app.getString(R.string.meijin_played_url,
					URLEncoder.encode(app.getLoginName(), "UTF-8"), URLEncoder.encode(app.getPlayerPassword(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		JSONObject json = ApiClient.fetchJson(url);
		if (json == null || !json.optBoolean("result", false)) {
			return null;
		}
		return json.optJSONArray("names");
	}

	@Override
	protected void onPostExecute(JSONArray names) {
		listener.onNamesReceived(names);
	}
}
