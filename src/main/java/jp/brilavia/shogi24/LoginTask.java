/*
 * Background login that returns true at once if a login is already active or the connection is
 * open; otherwise it logs out, sets mode 2 and waits for the login result.
 */
package jp.brilavia.shogi24;

import android.os.AsyncTask;

import androidx.core.view.accessibility.d_2;

import app.net.ConnectionListener;

final class LoginTask extends AsyncTask<Void, Void, Boolean> {
	private final ConnectionListener callback;
	final Lanrinia24App app;
	public LoginTask(Lanrinia24App app, ConnectionListener callback) {
		this.app = app;
		d_2.d();
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		// The check and the activation share one lock, so two tasks cannot both start a login.
		synchronized (app.connectionWatcher) {
		if (app.connectionWatcher.isActive()) {
			return Boolean.TRUE;
		}
		app.connectionWatcher.setActive(true);
		app.addLoginListener(app.loginResultListener);
		if (app.connection != null && app.connection.isOpened()) {
			return Boolean.TRUE;
		}
		app.logout();
		app.setMode(2);
		}

		// The wait runs outside the lock so other threads can check the watcher meanwhile.
		return app.waitAndLogin(callback);
	}
}
