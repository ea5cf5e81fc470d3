package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Stores the chosen room position, then refreshes the dialog's wait state views from the
 * spinner's parent group.
 */
final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener
{
	final MoveRoomDialogFragment owner;

	SpinnerSelectionListener2(MoveRoomDialogFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// Set before the refresh so refreshWaitStates reads the new position.
		owner.selectedRoomIndex = position;
		MoveRoomDialogFragment.refreshWaitStates(owner, (ViewGroup) parent.getParent());
	}

	@Override
	public final void onNothingSelected(AdapterView parent)
	{
	}
}
