/*
 * Non-cancelable dialog whose yes and no buttons share one ActionClickListener2 built with 9.
 * Cancellation is reported as a false choice for the ID argument. It goes to the parent fragment
 * if that is a MultiChoiceListener, otherwise to the activity if that is one, and otherwise to
 * nothing.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import jp.brilavia.shogi24.R;
import app.ui.MultiChoiceListener;

public class ResumeCloseDialogFragment extends DialogFragment
{
	@Override
	public final Dialog onCreateDialog(Bundle state)
	{
		final Dialog dialog = super.onCreateDialog(state);
		dialog.setContentView(R.layout.resume_close);

		final View.OnClickListener onClick2 = new ActionClickListener2(9, this);
		dialog.findViewById(R.id.yes_button).setOnClickListener(onClick2);
		dialog.findViewById(R.id.no_button).setOnClickListener(onClick2);

		setCancelable(false);

		return dialog;
	}

	@Override
	public final void dismiss()
	{
		// Calls onDismiss on the current dialog directly instead of going through the base
		// dismiss.
		onDismiss(getDialog());
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		final Fragment parent = getParentFragment();
		if (parent instanceof MultiChoiceListener) {
			// The arguments must hold an ID int; a missing key gives 0.
			final int which = getArguments().getInt("ID");
			((MultiChoiceListener) parent).onChoiceChanged(which, dialog, false);
			return;
		}

		final FragmentActivity activity = getActivity();
		if (activity instanceof MultiChoiceListener) {
			final int which = getArguments().getInt("ID");
			((MultiChoiceListener) activity).onChoiceChanged(which, dialog, false);
			return;
		}
	}
}
