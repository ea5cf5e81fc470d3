package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import jp.brilavia.shogi24.R;
import ui.DialogResultListener;

/**
 * Feedback dialog with OK and Cancel buttons; the activity receives cancel events when it
 * implements DialogResultListener.
 */
public class FeedbackDialogFragment extends androidx.fragment.app.t_2 {
	public static final int KIND_NONE;

	DialogInterface.OnClickListener positiveListener = new DialogButtonListener(this, 2);
	DialogInterface.OnClickListener negativeListener = new ConfirmDialogListener(this, 1);

	static {
		KIND_NONE = 0;
	}

	@Override
	public final void G0() {
		// Dismiss goes through onDismiss with the current dialog so dismiss handling runs as for a
		// user dismissal.
		onDismiss(I0());
	}

	@Override
	public final Dialog J0(Bundle bundle) {
		View inflate = View.inflate(k(), R.layout.feedback_dialog, null);
		// Theme argument 4 is passed as given to AlertDialog.Builder.
		return new AlertDialog.Builder(k(), 4)
		.setTitle(R.string.ASOFeedbackHeader)
		.setView(inflate)
		.setPositiveButton(z(R.string.OK), positiveListener)
		.setNegativeButton(z(R.string.Cancel), negativeListener)
		.create();
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		androidx.fragment.app.e0_2 activity = k();
		// The activity is notified only when it implements the listener; the false marks a cancel.
		// Requires an "ID" int in the arguments.
		if (activity instanceof DialogResultListener) {
			((DialogResultListener) activity).onChoiceChanged(m().getInt("ID"), dialogInterface, false);
		}
	}
}
