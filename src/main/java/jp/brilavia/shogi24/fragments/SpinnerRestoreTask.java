/*
 * Applies a selection that the owning MoveRoomDialogFragment queued in waitIndex, where -1 means
 * none, then clears it through clearWaitIndex.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.Spinner;

final class SpinnerRestoreTask implements Runnable
{
	final MoveRoomDialogFragment owner;
	final Spinner spinner;

	SpinnerRestoreTask(MoveRoomDialogFragment fragment, Spinner spin)
	{
		owner = fragment;
		spinner = spin;
	}

	@Override
	public final void run()
	{
		if (owner.waitIndex != -1) {
			spinner.setSelection(owner.waitIndex);
			MoveRoomDialogFragment.clearWaitIndex(owner);
		}
	}
}
