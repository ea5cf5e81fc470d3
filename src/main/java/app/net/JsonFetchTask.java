/*
 * Runs an ApiClient fetch on the AsyncTask background thread, retries a null result on a fixed
 * schedule, and passes the final JSONObject or null to the listener in onPostExecute on the main
 * thread.
 */
package app.net;

import android.os.AsyncTask;
import android.os.SystemClock;

import androidx.core.view.accessibility.d_2;

import org.json.JSONObject;

/**
 * Fetches a JSON document with automatic retries, delivering the result to a
 * {@link JsonCallback}.
 */
public final class JsonFetchTask extends AsyncTask {
	private static final d_2 log = new d_2(JsonFetchTask.class);

	private static final long[] retryDelays = { 5000, 15000, 30000, 60000 };

	private final JsonCallback listener;

	public JsonFetchTask(JsonCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final Object doInBackground(Object[] urls) {
		// With three or more arguments, urls[1] and urls[2] are the session id and key; otherwise
		// the lenient POST fetch is used.
		String url = (String) urls[0];

		long lastTry = System.currentTimeMillis();
		JSONObject json = null;
		int count = 0;
		do {
			json = urls.length >= 3 ? ApiClient.fetchJsonWithCredentials(url, (String) urls[1], (String) urls[2])
					: ApiClient.fetchJsonLenient(url);
			if (json == null) {
				long now = System.currentTimeMillis();
				// 0=now, 1=+5s=5000, 2=+15s=20000, 3=+30s=50000, 4=+60s
				long sleep = lastTry - now + retryDelays[count];
				// Delays count from the previous scheduled try, so a 2 s fetch still retries at 5
				// s; a fetch that outlasts its delay retries at once.
				if (sleep > 0) {
					SystemClock.sleep(sleep);
					lastTry += retryDelays[count];
				} else {
					lastTry = now;
				}
			} else {
				break;
			}
		} while (++count < retryDelays.length);
		// After at most four tries; the fourth failure still sleeps its 60 s slot.
		return json;
	}

	@Override
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject) result;
		if (listener != null) {
			listener.onResult(json);
		}
	}
}
