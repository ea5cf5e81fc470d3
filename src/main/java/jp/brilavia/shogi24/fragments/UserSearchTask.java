/*
 * Runs a user-name search off the main thread. The constructor lower-cases the query with
 * Locale.US and URI-encodes it once. doInBackground puts it, with the cached user name, into
 * user_search_url and fetches the JSON through ApiClient. onPostExecute hands the result to
 * RecordSearchFragment.showResultList on the main thread.
 */
package jp.brilavia.shogi24.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.Locale;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

import app.net.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserSearchTask extends AsyncTask<Void, Void, JSONArray> {
	
	final RecordSearchFragment owner;

	private TextView nameView;
	private String query;

	public UserSearchTask(RecordSearchFragment owner, TextView nameText, String query){
		this.owner = owner;
		this.nameView = nameText;
		// For example, "Abc Def" becomes "abc%20def", since Uri.encode turns a space into %20.
		this.query = Uri.encode(query.toLowerCase(Locale.US));
	}

	@Override
	protected JSONArray doInBackground(Void... params) {
		final Lanrinia24App app = Lanrinia24App.getInstance();
		final RecordSearchFragment of = owner;
		final String apiBase = app.getString(R.string.user_search_url,
				RecordSearchFragment.getCachedUserName(of, app), query);
		final JSONObject answer = ApiClient.fetchJson(apiBase);
		if (answer != null) {
			JSONArray array = answer.optJSONArray("error");
			final int err_len = (array != null) ? array.length() : 0;
			// Scans the "error" array from the end. The first entry of kind "NAMES" replaces the
			// whole result with one message row; entries that are not objects or lack "kind" are
			// skipped.
			for (int i=err_len-1; i >= 0; --i) {
				try {
					if (array.getJSONObject(i).getString("kind").equals("NAMES")) {
						try {
							return new JSONArray().put(new JSONObject().put("message", of.getString(R.string.TooManySearchResults)));
						} catch (IllegalStateException ex) {
							return new JSONArray();
						}
					}
				} catch (JSONException jsone) {}
			}
			array = answer.optJSONArray("users");
			RecordSearchFragment.log.getClass();
			if (array != null) {
				// An empty "users" array gets one NoUserFound message row, which the adapter shows
				// as text only.
				if (array.length() == 0) {
					try {
						array.put(new JSONObject().put("message", of.getString(R.string.NoUserFound)));
					} catch (JSONException e) {} catch (IllegalStateException ex) {}
				}
				return array;
			}
			
		}
		
		// null when the fetch returns nothing or has no "users" array; showResultList receives
		// that null.
		return null;
	}
	
	@Override
	protected void onPostExecute(JSONArray result) {
		RecordSearchFragment.showResultList(owner, result, nameView);
	}
	
}
