/*
 * Builds a dark-themed alert dialog from the feedback_dialog layout, with OK and Cancel wired to
 * listeners made when the fields initialise. Dismissal calls onDismiss directly. On cancel, the
 * activity is told only when it implements MultiChoiceListener, and it receives the ID argument
 * and false.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.brilavia.shogi24.R;
import app.ui.MultiChoiceListener;

/**
 * Feedback dialog with OK and Cancel buttons; the activity receives cancel events when it
 * implements MultiChoiceListener.
 */
public class FeedbackDialogFragment extends DialogFragment {
	/**
	 * Created with the fragment, so onCreateDialog only has to attach them.
	 */
	DialogInterface.OnClickListener positiveListener = new DialogButtonListener(this, 2);
	DialogInterface.OnClickListener negativeListener = new ConfirmDialogListener(this, 1);

	@Override
	public final void dismiss() {
		onDismiss(getDialog());
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		View inflate = View.inflate(getActivity(), R.layout.feedback_dialog, null);
		return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setTitle(R.string.ASOFeedbackHeader)
		.setView(inflate)
		.setPositiveButton(getString(R.string.OK), positiveListener)
		.setNegativeButton(getString(R.string.Cancel), negativeListener)
		.create();
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MultiChoiceListener) {
			((MultiChoiceListener) activity).onChoiceChanged(getArguments().getInt("ID"), dialogInterface, false);
		}
	}
}
