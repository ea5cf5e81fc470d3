package jp.brilavia.shogi24.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.e0_2;
import androidx.fragment.app.t_2;

import jp.brilavia.shogi24.R;
import app.ui.MultiChoiceListener;

/**
 * Non-cancelable yes or no dialog; cancel reports a false choice to the parent fragment or else
 * the activity.
 */
public class ResumeCloseDialogFragment extends t_2
{
	@Override
	public final Dialog J0(Bundle state)
	{
		final Dialog dialog = super.J0(state);
		dialog.setContentView(R.layout.resume_close);

		final View.OnClickListener onClick2 = new ActionClickListener2(9, this);
		dialog.findViewById(R.id.yes_button).setOnClickListener(onClick2);
		dialog.findViewById(R.id.no_button).setOnClickListener(onClick2);

		// Blocks dismissal by Back or outside touch, so only the buttons close it.
		M0(false);

		return dialog;
	}

	@Override
	public final void G0()
	{
		onDismiss(I0());
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		final a0_2 parent = t();
		// The parent fragment takes priority; the activity is told only if the parent is not a
		// listener.
		if (parent instanceof MultiChoiceListener) {
			final int which = m().getInt("ID");
			((MultiChoiceListener) parent).onChoiceChanged(which, dialog, false);
			return;
		}

		final e0_2 activity = k();
		if (activity instanceof MultiChoiceListener) {
			final int which = m().getInt("ID");
			((MultiChoiceListener) activity).onChoiceChanged(which, dialog, false);
			return;
		}
	}
}
