/*
 * Disconnect listener that stops the app's connection when it is called.
 */
package jp.brilavia.shogi24;

import app.net.ConnectionListener;

final class TriggerCallback implements ConnectionListener {
	final Lanrinia24App app;
	TriggerCallback(Lanrinia24App app) {
		this.app = app;
	}
	@Override
	public final void onDisconnected() {
		app.stopConnection();
	}
}
