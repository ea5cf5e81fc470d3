/*
 * Runs one UI action chosen by kind, casting target to the type that action needs, so a target of
 * the wrong type for its kind throws ClassCastException.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class DispatchRunnable implements Runnable {
	public final int kind;
	final Object target;

	public DispatchRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				ChangeRoomButtonFragment.updateWaitButton((ChangeRoomButtonFragment) target);
				break;
			case 1: {
				ChatFragment frag = (ChatFragment) target;
				// A posted run may arrive after the page is gone, so scrolling needs a live
				// activity and an existing view.
				if (frag.isActivityAlive()) {
					final View page = frag.getView();
					if (page != null) {
						View chatWindow = page.findViewById(R.id.chat_window);
						if (chatWindow instanceof ScrollView) {
							((ScrollView) chatWindow).fullScroll(View.FOCUS_DOWN);
						}
					}
				}
				break;
			}
			case 2: {
				MaintenanceRefreshTask task = (MaintenanceRefreshTask) target;
				View entry = ((EntryFragment) task.target).getView();
				if (entry != null) {
					EntryFragment fragment = (EntryFragment) task.target;
					fragment.showDailyLimit(entry);
					NoticeDialogFragment.showNotice(fragment.getFragmentManager(), fragment.getString(R.string.Close));
				}
				break;
			}
			case 3: {
				RecordListFragment2.logger.getClass();
				((RecordListAdapter) target).fragment.adapter.notifyDataSetChanged();
				RecordListFragment2.logger.getClass();
				break;
			}
			case 4: {
				SuspendDialogFragment suspendDialog= ((SuspendDialogFragment)target);
				Dialog dialog = suspendDialog.getDialog();
				// Only revealing the changed view needs a showing dialog; the listener below is
				// called as the positive button in every case, even when the dialog is null.
				if (dialog != null && dialog.isShowing()) {
					View changed = dialog.findViewById(R.id.changed);
					if (changed != null) {
						changed.setVisibility(View.VISIBLE);
					}
				}
				((CancelDialogListener) suspendDialog.clickListener).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				break;
			}
			// Any kind other than 0 to 4 stops all app timers, then has the watch page run
			// PageActionRunnable kind 2 wrapping this runnable.
			default:
				WatchPageFragment.log.getClass();
				Lanrinia24App.getInstance().stopAllTimers();
				WatchPageFragment.runOnUi((WatchPageFragment) target, new PageActionRunnable(2, this));
		}
	}
}
