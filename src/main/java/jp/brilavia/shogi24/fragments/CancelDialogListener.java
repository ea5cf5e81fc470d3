/*
 * Dialog button handler whose action depends on a kind code and a host DialogFragment fixed at
 * construction; each case casts the host to the type that kind expects. Kind 0 resets rating
 * settings, and 1 reports a ProgressDialogFragment2's choice. Kind 2 cancels a
 * SuspendDialogFragment's pending timed dismiss and reports its choice. Any other kind resets the
 * prompt state and opens the store_url resource with ACTION_VIEW. Choices go to
 * MultiChoiceListener with the dialog's ID argument, true only for the positive button.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import app.ui.MultiChoiceListener;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (type)
		{
		case	0 :
			{
				RatingDialogFragment.resetRatingSettings();
			}
		break;

		case	1 :
			{
				ProgressDialogFragment2 dialogFragment = (ProgressDialogFragment2) host;

				// The fragment and its activity are checked independently, so both can be
				// notified, fragment first.
				if(dialogFragment instanceof MultiChoiceListener)
				{
					((MultiChoiceListener) dialogFragment)
						.onChoiceChanged(dialogFragment.getArguments().getInt("ID"),
								dialog, which == DialogInterface.BUTTON_POSITIVE);
				}
				FragmentActivity parent = dialogFragment.getActivity();
				if(parent instanceof MultiChoiceListener)
				{
					int id = dialogFragment.getArguments().getInt("ID");
					((MultiChoiceListener) parent).onChoiceChanged(
							id, dialog, which == DialogInterface.BUTTON_POSITIVE);
				}
			}
		break;

		case	2 :
			SuspendDialogFragment dialogFragment = (SuspendDialogFragment) host;
			// With no dismissRunnable set, the click reports nothing.
			if (dialogFragment.dismissRunnable != null)
			{
				// Removing the callback keeps the timed dismiss from also running after the user
				// has answered.
				dialogFragment.handler.removeCallbacks(dialogFragment.dismissRunnable);
				SuspendDialogFragment.clearDismissRunnable(dialogFragment);

				Fragment target = dialogFragment.getParentFragment();

				boolean ischecked = which == DialogInterface.BUTTON_POSITIVE;

				// The parent fragment has priority; the activity is asked only when the parent is
				// not a listener.
				if(target instanceof MultiChoiceListener)
				{
					((MultiChoiceListener) target)
						.onChoiceChanged(dialogFragment.getArguments().getInt("ID") ,
								dialog, ischecked);
				}
				else
				{
					FragmentActivity parent = dialogFragment.getActivity();
					if(parent instanceof MultiChoiceListener)
					{
						((MultiChoiceListener) parent).onChoiceChanged(
								dialogFragment.getArguments().getInt("ID"),
								dialog, ischecked);
					}
				}
			}
		break;

		default :
			{
				AsoPromptDialogFragment.resetPromptState();
				final AsoPromptDialogFragment dialog2 = (AsoPromptDialogFragment) host;

				Activity activity2 = dialog2.getActivity();
				String url = activity2.getString(R.string.store_url);
				activity2.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			}
		break;
		}
	}

	public CancelDialogListener(DialogFragment f, int kind)
	{
		super();
		type = kind;
		host = f;
	}

	public final int type;
	final DialogFragment host;
}
