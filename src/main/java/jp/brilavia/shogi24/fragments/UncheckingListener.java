/*
 * Keeps a compound button in the owning MoveRoomDialogFragment from staying checked, reverting
 * every change at once.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.CompoundButton;

/* package */final class UncheckingListener implements CompoundButton.OnCheckedChangeListener
{
	final MoveRoomDialogFragment owner;

	UncheckingListener(MoveRoomDialogFragment fragment)
	{
		owner = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked)
	{
		// Unchecking re-enters this method once with checked false; there setChecked changes
		// nothing, so CompoundButton sends no further callback.
		button.setChecked(false);
		androidx.core.content.e_2.k(owner.getActivity());
	}
}
