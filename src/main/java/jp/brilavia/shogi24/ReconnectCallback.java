package jp.brilavia.shogi24;

import org.json.JSONObject;

import app.net.LoginResultListener;

/**
 * Listener that, on any login response, turns the connection watcher off and removes itself from
 * the app's login listeners.
 */
final class ReconnectCallback extends LoginResultListener {
	final Lanrinia24App app;
	ReconnectCallback(Lanrinia24App app, String... commands) {
		super(commands);
		this.app = app;
	}
	@Override
	public final void onResponse(JSONObject response) {
		app.connectionWatcher.setActive(false);
		app.removeLoginListener(this);
		if (response.optBoolean("result")) // closes the "reconnecting" message (10001) of a login again after a lost session
			app.showErrorScreen(); // (and sets mode 2: not after a refused login, which may have logged the app out)
	}
}
