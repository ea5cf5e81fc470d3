/*
 * Timer task that cancels the retry timer, fetches server info, asks the UI to refresh the guest
 * count, then schedules the runnable again.
 */
package jp.brilavia.shogi24;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
	final Lanrinia24App app;
	final Runnable runnable;
	ReconnectTask(Lanrinia24App app, Runnable runnable) {
		this.app = app;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		if (app.retryTimer != null)
			app.retryTimer.cancel();
		app.fetchServerInfo(runnable);
		if (app.mainActivity != null) {
			app.mainActivity.runOnUiThread(new DispatchRunnable(0, ReconnectTask.this));
		}

		// The delay is one minute when runnable is null and ten minutes otherwise.
		app.scheduleDelayed(runnable, runnable == null ? 60000L : 600000L);
	}
}
