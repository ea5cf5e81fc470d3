/*
 * Shows a one-button message dialog whose arguments carry the ID, title, message, cancelability
 * and button label. A positive ID makes it a result dialog: duplicates with the same tag are
 * refused, an info icon is added, and one result is reported to the parent fragment or the
 * activity. The OK button reports true through DialogButtonListener type 6; any other dismissal
 * reports false, and the pending flag keeps it to one report.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.ui.MultiChoiceListener;
import jp.brilavia.shogi24.R;

public class OkDialogFragment extends DialogFragment {
	/**
	 * Set only for a positive ID when the dialog is built, and cleared on the first report.
	 */
	private boolean resultPending;

	final void notifyResult(DialogInterface dialog, boolean ok) {
		if (resultPending) {
			resultPending = false;
			Fragment parent = getParentFragment();
			if (parent instanceof MultiChoiceListener) {
				((MultiChoiceListener) parent).onChoiceChanged(getArguments().getInt("ID"), dialog, ok);
			} else {
				final FragmentActivity activity = getActivity();
				if (activity instanceof MultiChoiceListener) {
					((MultiChoiceListener) activity).onChoiceChanged(getArguments().getInt("ID"), dialog, ok);
				}
			}
		}
	}

	public static OkDialogFragment show(FragmentManager fm, int id, String message, String title, boolean isCancelable) {
		// The tag is built from the ID, so ID 3 uses "OkDialogFragment3".
		return showDialog(fm, id, message, title, isCancelable, null, "OkDialogFragment" + id);
	}

	public static OkDialogFragment showDialog(FragmentManager fm, int id, String message, String title, boolean isCancelable, String okString, String tag) {
		// Only positive IDs are checked for duplicates; IDs of 0 or below can stack.
		if (id > 0 && fm.findFragmentByTag(tag) != null) {
			return null;
		}
		final Bundle args = new Bundle();
		args.putInt("ID", id);
		args.putString("TITLE", title);
		args.putString("MESSAGE", message);
		args.putBoolean("CANCELABLE", isCancelable);
		args.putString("OK_STRING", okString);
		final OkDialogFragment dialog = new OkDialogFragment();
		dialog.setArguments(args);
		// Returns null when ProgressDialogFragment.showDialog reports that it did not show the
		// dialog.
		return ProgressDialogFragment.showDialog(fm, dialog, tag) ? dialog : null;
	}

	public static void showMessage(FragmentManager fm, String message) {
		// ID -1 gives a plain notice with no result report.
		OkDialogFragment.show(fm, -1, message, null, true);
	}

	@Override
	public final void dismiss() {
		// Dismissal is routed through onDismiss, so a pending result is reported as false.
		onDismiss(getDialog());
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		final Bundle args = getArguments();
		// The cancelable flag defaults to true when the argument is missing.
		setCancelable(args.getBoolean("CANCELABLE", true));
		final String okString = args.getString("OK_STRING");
		final int id = getArguments().getInt("ID");
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
			.setTitle(args.getString("TITLE"))
			.setMessage(args.getString("MESSAGE"))
			.setPositiveButton(okString == null ? getString(R.string.OK) : okString, new DialogButtonListener(this, 6));
		resultPending = id > 0;
		if (resultPending) {
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}
		return builder.create();
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// After an OK click the flag is already cleared, so this false report is skipped.
		notifyResult(dialog, false);
		super.onDismiss(dialog);
	}
}
