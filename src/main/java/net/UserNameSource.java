package net;

import android.text.TextUtils;

import app.net.ApiClient;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;

import org.json.JSONObject;

/**
 * Looks up the account's web user name (used by the record and user search URLs). Runs the HTTP
 * request on the calling thread, so it must be called off the main thread.
 */
public final class UserNameSource {
	private UserNameSource() {
	}

	/**
	 * @return the name the web API reports for the saved login, or null when there is no saved
	 *         login or the lookup failed
	 */
	public static String loadUserName(Lanrinia24App app) {
		final String name = app.getLoginName();
		final String password = app.getPlayerPassword();
		// An empty name or a null password means there is no saved login. An empty password is
		// still sent to the server.
		if (TextUtils.isEmpty(name) || password == null)
			return null;
		final JSONObject json = ApiClient.fetchJson(app, R.string.account_info_url, name, password);
		if (json == null || !json.optBoolean("result"))
			return null;
		final JSONObject user = json.optJSONObject("user");
		// The null fallback keeps a missing name null instead of turning it into empty text.
		return user == null ? null : user.optString("name", null);
	}
}
