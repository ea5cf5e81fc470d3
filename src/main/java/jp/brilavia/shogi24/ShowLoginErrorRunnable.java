/*
 * Shows a progress dialog with id 10001 on the current screen, holding either a maintenance
 * message or a network error with a reconnecting note; nothing is shown if the screen is
 * finishing.
 */
package jp.brilavia.shogi24;

import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

final class ShowLoginErrorRunnable implements Runnable {
	final Lanrinia24App app;
	ShowLoginErrorRunnable(Lanrinia24App app) {
		this.app = app;
	}
	@Override
	public final void run() {
		if (app.currentScreen.isFinishing()) {
			return;
		}
		// A time until maintenance of exactly zero picks the maintenance text.
		String message = Lanrinia24App.getInstance().getTimeUntilMaintenance() == 0L ?
				app.getString(R.string.AlertLoginFailMaintenance) :
				app.getString(R.string.NetworkErr) + '\n' + app.currentScreen.getString(R.string.Reconnecting);
		ProgressDialogFragment.showProgressById(app.currentScreen.getSupportFragmentManager(), message, false, 10001);
	}
}
