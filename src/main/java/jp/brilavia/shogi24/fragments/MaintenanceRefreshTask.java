/*
 * Runs one of two scheduled refreshes, chosen by kind. Kind 0 hops from the app scheduler onto the
 * entry page's view handler. Any other kind updates a MaintenanceCountFragment: a signed-in user
 * whose penalty time ends within four days gets the premium notice; otherwise the maintenance
 * notice is shown within an hour of maintenance and hidden outside that window.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class MaintenanceRefreshTask implements Runnable {
	public final int kind;
	final Fragment target;
	public MaintenanceRefreshTask(int kind, Fragment target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		final View v;
		final Handler h;
		final Lanrinia24App a;
		final EntryFragment o;
		final long p, d;
		final MaintenanceCountFragment self;
		switch(kind){
		case 0:
			o = (EntryFragment) target;
			v = o.getView();
			// Without a view or a handler nothing is posted, for example when the entry page is
			// already detached.
			if (v != null) {
				h = v.getHandler();
				if (h != null) {
					h.post(new DispatchRunnable(2, this));
				}
			}
			break;
		default:
			a = Lanrinia24App.getInstance();
			if (!a.isGuest()) {
				p = a.getPenaltyTime();
				d = System.currentTimeMillis();
				// 345600000 ms is four days; a penalty time already past gives a negative
				// difference and also takes this branch, which skips the maintenance check.
				if (p - d < 345600000L) {
					((MaintenanceCountFragment) target).updatePremiumNotice(p, d, p - d);
					break;
				}
			}
			self = (MaintenanceCountFragment) target;
			if (self.hasView()) {
				View c = (View) self.getView().findViewById(R.id.maintenanceNotice);
				if (c != null) {
				    // The notice's click listener is cleared before it is hidden or updated.
				    c.setOnClickListener(null);
				}
			}
			long closing;
			closing = Lanrinia24App.getInstance().getTimeUntilMaintenance();
			// A negative time or one over 3600000 ms (one hour) hides the notice, so 7200000 hides
			// it and 1800000 updates it.
			if (closing < 0 || 3600000L < closing) {
				if (self.hasView()) {
					View c = (View) self.getView().findViewById(R.id.maintenanceNotice);
					if (c.getVisibility() == View.VISIBLE) {
						c.setVisibility(View.GONE);
					}
				}
			} else {
				self.updateMaintenanceNotice();
			}
		}
	}
}
