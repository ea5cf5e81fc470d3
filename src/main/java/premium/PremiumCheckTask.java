package premium;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import app.net.ApiClient;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;

/**
 * Asks the account info API until when the account is premium. The result reaches the callback on
 * the UI thread: the RFC 3339 "premium" time of the user in milliseconds, 0 when the user has no
 * premium time, null when the account could not be read.
 */
public class PremiumCheckTask extends AsyncTask<Void, Void, Long> {
	public static final int NONE = 0;

	private final Context context;
	private final String name;
	private final String password;
	private final PremiumCallback callback;

	public PremiumCheckTask(Context context, String name, String password, PremiumCallback callback) {
		this.context = context;
		this.name = name;
		this.password = password;
		this.callback = callback;
	}

	@Override
	protected Long doInBackground(Void... params) {
		JSONObject json = ApiClient.fetchJson(context, R.string.account_info_url, name, password);
		// No reply and a false "result" both give null, which the callback must tell apart from 0.
		if (json == null || !json.optBoolean("result", false)) {
			return null;
		}
		JSONObject user = json.optJSONObject("user");
		if (user == null) {
			return null;
		}
		// A missing "premium" field reaches parseTimeMillis as the empty string, which is
		// optString's default.
		return Lanrinia24App.parseTimeMillis(user.optString("premium"));
	}

	@Override
	protected void onPostExecute(Long premiumUntil) {
		callback.onResult(premiumUntil);
	}
}
