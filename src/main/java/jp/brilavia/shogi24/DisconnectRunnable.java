/*
 * Runnable that stops all of the app object's timers when it runs.
 */
package jp.brilavia.shogi24;

final class DisconnectRunnable implements Runnable {
	final Lanrinia24App app;
	DisconnectRunnable(Lanrinia24App app) {
		this.app = app;
	}
	@Override
	public final void run() {
		app.stopAllTimers();
	}
}
