/*
 * Runnable for the UI thread that does one of three jobs picked by kind, casting arg to match. The
 * default job passes a parsed server response to a copy of the app's login listeners, then wakes
 * the ResponseWaiter thread that is blocked on responseLock. Kind 1 shows a network error dialog,
 * and kind 0 refreshes the guest user count on the main screen after a reconnect attempt.
 */
package jp.brilavia.shogi24;

import androidx.core.view.accessibility.d_2;

import java.util.ArrayList;
import java.util.List;

import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import app.net.LoginResultListener;

/**
 * Runs on the UI thread; kind selects the job and the type that arg is cast to: 0 ReconnectTask, 1
 * Lanrinia24App, anything else ResponseWaiter.
 */
final class DispatchRunnable implements Runnable {
	public final int kind;
	final Object arg;
	public DispatchRunnable(int kind, Object arg) {
		this.kind = kind;
		this.arg = arg;
	}
	@Override
	public final void run() {
		switch (kind) {
		default:
			// Holding responseLock while the listeners run keeps the waiting thread asleep until
			// the final notifyAll releases it.
			synchronized (((ResponseWaiter)arg).responseLock) {
				((ResponseWaiter)arg).app.listeners.size();
				List<LoginResultListener> listeners;
				// The listeners are copied under the list's own lock so the loop below is not
				// disturbed if the list changes during dispatch.
				synchronized (((ResponseWaiter)arg).app.listeners) {
					listeners = new ArrayList<LoginResultListener>(((ResponseWaiter)arg).app.listeners);
				}
				int count = listeners.size();
				for (int i = 0; i < count; i++) {
					listeners.get(i).getCommands();
					listeners.get(i).dispatch(((ResponseWaiter)arg).response);
				}
				((ResponseWaiter)arg).responseLock.notifyAll();
			}
			break;
		case 1:
			d_2.d();
			Lanrinia24App app = (Lanrinia24App)arg;
			// The dialog is skipped when the screen is finishing or is a MainActivity that reports
			// it is moving.
			if (!app.currentScreen.isFinishing() && !(app.currentScreen instanceof MainActivity && ((MainActivity)app.currentScreen).isMoving())) {
				OkDialogFragment.show(app.currentScreen.getSupportFragmentManager(), 10002,
						app.getString(R.string.NetworkErr) + '\n'
						+ app.getString(R.string.TellReconnect), null, false);
			}
			break;
		case 0:
			ReconnectTask task = (ReconnectTask)arg;
			if (task.app.isGuest()) {
				task.app.mainActivity.updateMyPageUserCount(task.app.guestMode);
			}
			break;
		}
	}
}
