package jp.brilavia.shogi24;

import android.os.AsyncTask;

import androidx.core.view.accessibility.d_2;

import app.net.ConnectionListener;

final class SendMessagesTask extends AsyncTask<Object[], Boolean, Void> {
	private final ConnectionListener callback;
	final Lanrinia24App app;
	public SendMessagesTask(Lanrinia24App app, ConnectionListener callback) {
		this.app = app;
		this.callback = callback;
	}
	public SendMessagesTask(Lanrinia24App app) {
		this.app = app;
		callback = app.disconnectListener;
	}

	@Override
	protected final Void doInBackground(Object[]... messages) {
		d_2.d();
		try {
			if (app.connection != null) {
				// A closed connection is disconnected first and then recreated below.
				if (app.connection.isClosed()) {
					app.disconnect();
				}
				else if (app.connection.isOpened()) {
					for (int i = 0, l = messages.length; i < l; i++) {
						Object[] message = messages[i];
						// On an open connection the messages are sent directly; otherwise they are
						// queued on a fresh connection.
						app.connection.sendJson(message);
						// After LOGOUT the app disconnects and switches to mode 1 here too.
						if (message[1].toString().equals("LOGOUT")) {
							app.disconnect();
							app.setMode(1);
						}
					}
					return null;
				}
				
			}
			if (app.connection == null || app.connection.isClosed()) {
				// A lost session (mode 2) is opened again by the login again (StateChecker): a
				// connection opened here has no login, and LoginTask would take it for one.
				if (app.connection != null && app.mode == 2) {
					return null;
				}
				Dojo.nameOf(app.dojo);
				app.createConnection();
				if (!app.connection.connect()) {
					app.disconnect();
					
					// A connection that fails to open is reported through the callback.
					callback.onDisconnected();
					return null;
				}
			}
			for (int i = 0, l = messages.length; i < l; i++) {
				Object[] message = messages[i];
				app.connection.enqueueEvent(message);
				// After LOGOUT is queued the app disconnects and switches to mode 1.
				if (message[1].toString().equals("LOGOUT")) {
					app.disconnect();
					app.setMode(1);
				}
				
			}
			
		} catch (Exception e) {
			d_2.e(e);
			app.disconnect();
			
			// Any failure disconnects and reports through the callback.
			callback.onDisconnected();
		}

		return null;
	}
}
