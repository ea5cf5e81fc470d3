/*
 * Two-button confirm dialog that reports its answer through MultiChoiceListener under an integer
 * ID kept in its arguments. show packs the ID, texts and cancelable flag into the arguments and
 * displays the fragment under a tag; onCreateDialog reads them back and defaults to the standard
 * OK and Cancel labels. Both buttons go to ConfirmDialogListener kind 2, and a cancel reports
 * false. In each case the answer goes to the parent fragment if it is a listener, otherwise to the
 * activity.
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

import jp.brilavia.shogi24.R;
import app.ui.MultiChoiceListener;

public class OkCancelDialogFragment extends DialogFragment
{
	private final static androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(OkCancelDialogFragment.class);

	@Override
	public void dismiss()
	{
		onDismiss(getDialog());
	}

	/**
	 * Show the dialog
	 * @return the dialog, or null if it was not shown.
	 */
	public static OkCancelDialogFragment show(
			FragmentManager manager, int id, String title, String message, boolean cancelable, String ok, String cancel, String tag)
	{
		OkCancelDialogFragment alert = null;
		// An existing fragment with the same tag, or a failed showDialog, makes the result null.
		if (manager.findFragmentByTag(tag) == null)
		{
			Bundle args = new Bundle();
			args.putInt("ID", id);
			args.putString("TITLE", title);
			args.putString("MESSAGE", message);
			args.putBoolean("CANCELABLE", cancelable);
			args.putString("OK_STRING", ok);
			args.putString("CANCEL_STRING", cancel);

			alert = new OkCancelDialogFragment();
			alert.setArguments(args);
			if (!ProgressDialogFragment.showDialog(manager, alert, tag)) alert = null;
		}

		return alert;
	}

	public static void showById(FragmentManager manager, int id, String title, String message, boolean cancelable)
	{
		// The tag embeds the ID, e.g. id 3 gives "OkCancelDialogFragment3", so one dialog per ID
		// can be open at a time.
		show(manager, id, title, message, cancelable, null, null, "OkCancelDialogFragment" + id);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ConfirmDialogListener listener = new ConfirmDialogListener(this, 2);

		Bundle args = getArguments();

		// An absent CANCELABLE reads as false.
		boolean cancelable = args.getBoolean("CANCELABLE");
		setCancelable(cancelable);

		String ok = args.getString("OK_STRING");
		// Null labels, as showById always passes, fall back to resource strings.
		if (ok == null) ok = getString(R.string.OK);

		String cancel = args.getString("CANCEL_STRING");
		if (cancel == null) cancel = getString(R.string.Cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
				.setTitle(args.getString("TITLE"))
				.setMessage(args.getString("MESSAGE"))
				.setCancelable(cancelable)
				.setPositiveButton(ok, listener)
				.setNegativeButton(cancel, listener);

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A back press or a touch outside counts as a negative answer under the same ID.
		Fragment target = getParentFragment();

		if(target instanceof MultiChoiceListener)
		{
			((MultiChoiceListener) target).onChoiceChanged(
					getArguments().getInt("ID"), dialog, false);
		}
		else
		{
			FragmentActivity parent = getActivity();
			if(parent instanceof MultiChoiceListener)
			{
				int id = getArguments().getInt("ID");
				((MultiChoiceListener) parent).onChoiceChanged(id, dialog, false);
			}
		}
	}
}
