/*
 * Timer task that sends a hello under the app lock unless helloTimer has been cleared.
 */
package jp.brilavia.shogi24;

import java.util.TimerTask;

final class PendingTimeoutTask extends TimerTask {
	final Lanrinia24App app;
	PendingTimeoutTask(Lanrinia24App app) {
		this.app = app;
	}
	@Override
	public final void run() {
		synchronized (app.lock) {
			if (app.helloTimer == null)
				return;
			app.sendHello();
		}
	}
}
