/*
 * Background task that logs out, switches to mode 3, moves to another dojo and then waits for
 * login, returning the login result.
 */
package jp.brilavia.shogi24;

import android.os.AsyncTask;

import app.net.ConnectionListener;

final class SetupTask extends AsyncTask<Void, Void, Boolean> {
	final Lanrinia24App app;
	private final ConnectionListener callback;
	public SetupTask(Lanrinia24App app, ConnectionListener callback) {
		this.app = app;
		this.callback = callback;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		if (app.connection != null && app.connection.isOpened()) {
			// an already opened connection is replaced as well
		}
		app.logout();
		app.setMode(3);
		// Dojo 1 stays 1, dojo 2 becomes 3, and any other value, such as 3, becomes 2.
		app.setDojo(app.dojo == 1 ? 1 :
				app.dojo == 2 ? 3 : 2);
		return app.waitAndLogin(callback);
	}
}
