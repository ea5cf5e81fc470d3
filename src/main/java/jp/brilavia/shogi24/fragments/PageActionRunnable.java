/*
 * Deferred actions for the play, game and watch pages, selected by mode; run casts the target to
 * the type each mode needs.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.Fragment;
import jp.brilavia.shogi24.Lanrinia24App;

final class PageActionRunnable implements Runnable {
	public final int mode;
	final Object target;

	public PageActionRunnable(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void run() {
		Object owner = target;
		switch (mode) {
			// Mode 0 proposes a draw on the play page.
			case 0:
				((PlayPageFragment)owner).proposeDraw(true);
				return;
			case 1:
				// Mode 1 refreshes only when the dialog's parent is a GameFragment; any other
				// parent, or none, is ignored.
				Fragment parent = ((FullScreenDialogFragment)owner).getParentFragment();
				if (parent instanceof GameFragment) {
					((GameFragment)parent).refreshGame();
				}
				return;
			case 2:
				WatchPageFragment.log.getClass();
				Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
				// In mode 2 the target is a DispatchRunnable whose own target is the watch page,
				// and login starts with that page's two listeners before the screen refresh.
				DispatchRunnable dispatchRunnable = (DispatchRunnable)owner;
				lanrinia24App.startLogin(((WatchPageFragment)dispatchRunnable.target).loginResultListener, ((WatchPageFragment)dispatchRunnable.target).connectionListener);
				lanrinia24App.refreshScreen();
				return;
			default:
				Lanrinia24App lanrinia24App2 = Lanrinia24App.getInstance();
				// Login state is cleared and timers stopped before the reconnect is posted.
				lanrinia24App2.clearLoginState();
				WatchPageFragment.log.getClass();
				lanrinia24App2.stopAllTimers();
				WatchPageFragment.log.getClass();
				WatchPageFragment.postReconnect((WatchPageFragment)owner);
				return;
		}
	}
}
