/*
 * Handles a login result message and removes itself as a login listener first. On a true result,
 * it enables ticking on the game manager if there is one, builds a MatchPanel from the user
 * object, stores it in the match session, calls showErrorScreen and then runs the callback. On
 * failure, it starts the stored thread only when ngReason is EXIST.
 */
package login;

import androidx.core.view.accessibility.d_2;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.games.ChallengeManager;

import app.net.LoginResultListener;

import app.lanrinia.MatchPanel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LOGIN_RESULT 受信時の処理。
 */
public final class LoginResultHandler extends LoginResultListener {

	private static final d_2 LOG = new d_2(LoginResultHandler.class);

	Thread thread;
	Runnable callback;

	public LoginResultHandler(Thread thread, Runnable callback) {
		super("LOGIN_RESULT");
		this.thread = thread;
		this.callback = callback;
	}

	// LoginResultListener

	@Override public final void onResponse(JSONObject json) {
		LoginResultListener listener = this;
		Lanrinia24App.getInstance().removeLoginListener(listener);

		Lanrinia24App.getInstance().removeLoginListener(listener);

		// optString returns an empty string when the key is absent, so the equals check below
		// never sees null.
		String ngReason = json.optString("ngReason");
		if(json.optBoolean("result")) {
			ChallengeManager gm = Lanrinia24App.getInstance().getGameManager();
			if(gm != null) {
				gm.enableTicking();
			}

			MatchPanel myPanel = new MatchPanel();
			try {
				JSONObject userJson = json.getJSONObject("user");
				myPanel.updateFromProfileJson(userJson);
			}
			catch (JSONException e) {
				// A missing or malformed user object is only logged, and the panel is stored in
				// the session all the same.
				LOG.e(e);
			}
			Lanrinia24App.getInstance().getMatchSession().setUser(myPanel);

			Lanrinia24App.getInstance().showErrorScreen();

			callback.run();
		}
		else {
			if(ngReason.equals("EXIST")) {
				if(this.thread != null) {
					this.thread.start();
				}
			}
		}
	}
}
