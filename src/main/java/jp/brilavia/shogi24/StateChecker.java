/*
 * Disconnect listener that acts by mode: mode 3 disconnects, mode 2 reconnects, and any other mode
 * does nothing.
 */
package jp.brilavia.shogi24;

import androidx.core.view.accessibility.d_2;

import app.net.ConnectionListener;

final class StateChecker implements ConnectionListener {
	final Lanrinia24App app;
	StateChecker(Lanrinia24App app) {
		this.app = app;
	}

	@Override
	public final void onDisconnected() {
		if (app.mode == 3) {
			app.disconnect();
		} else if (app.mode == 2) {
			d_2.d();
			app.reconnect();
		}
	}
}
