package jp.brilavia.shogi24;

import org.json.JSONObject;

import app.net.LoginResultListener;

/**
 * Listener that, on any login response, turns the connection watcher off and removes itself from
 * the app's login listeners.
 */
final class ReconnectCallback extends LoginResultListener {
	final Lanrinia24App app;
	ReconnectCallback(Lanrinia24App app, String... userIds) {
		super(userIds);
		this.app = app;
	}
	@Override
	public final void onResponse(JSONObject response) {
		app.connectionWatcher.setActive(false);
		app.removeLoginListener(this);
	}
}
