/*
 * Button handler for several dialogs, chosen by a kind code fixed at construction along with the
 * host. Kind 0 records a RatingDialogFragment's star rating in preferences and, for low ratings,
 * opens a feedback dialog. It then always sends the rating, user name and app version to the
 * review_url address. Kind 2 forwards an OkCancelDialogFragment's button to a MultiChoiceListener
 * and kind 1 does nothing. Any other kind stamps ALD, increments ASC and clears ASW.
 */
package jp.brilavia.shogi24.fragments;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.TimeZone;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.ui.MultiChoiceListener;
import app.net.JsonFetchTask;

final class ConfirmDialogListener implements DialogInterface.OnClickListener
{
	public final int type;
	final DialogFragment host;

	public ConfirmDialogListener(DialogFragment f, int kind)
	{
		super();
		type = kind;
		host = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (type)
		{
			case 0:
				{
					Lanrinia24App session = Lanrinia24App.getInstance();
					RatingDialogFragment dialogFragment = (RatingDialogFragment) host;

					// A 5 keeps the rating settings and sets ALD and ARH; any lower rating resets
					// the settings, and below 3 first shows the feedback dialog with ID 101.
					if (dialogFragment.rating == 5)
					{
						// getTimeInMillis is the current instant whatever the zone; Asia/Tokyo
						// affects only the calendar fields.
						session.putLongPref("ALD",
								Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis());
						session.putBoolPref("ARH", true);
					}
				else
				{
					if (dialogFragment.rating < 3)
					{
						FragmentManager manager = dialogFragment.getActivity().getSupportFragmentManager();
						Bundle args = new Bundle();
						args.putInt("ID", 101);
						FeedbackDialogFragment feedbackDialog = new FeedbackDialogFragment();
						feedbackDialog.setArguments(args);
						feedbackDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CenterTitleDialog);
						ProgressDialogFragment.showDialog(manager, feedbackDialog, "FeedbackDialogFragment");
					}

					RatingDialogFragment.resetRatingSettings();
				}

				JsonFetchTask task = new JsonFetchTask(null);

				// Stays "Android" if the package lookup fails, so the review URL is still built.
				String versionName = "Android";
				try
				{
					versionName = dialogFragment.getActivity()
							.getPackageManager()
							.getPackageInfo(dialogFragment.getActivity().getPackageName(), 0)
							.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String reviewUrl = dialogFragment.getActivity().getString(R.string.review_url,
						dialogFragment.rating, session.getMatchSession().getUser().getName(),
						versionName);
				task.execute(new String[] { reviewUrl });
			}
			break;

			case 1:
			break;

			case 2:
				{
					OkCancelDialogFragment dialogFragment = (OkCancelDialogFragment) host;

					Fragment target = dialogFragment.getParentFragment();

					// Only BUTTON_POSITIVE yields true; the negative button reports false with the
					// same ID.
					boolean ischecked = which == DialogInterface.BUTTON_POSITIVE;

					// The parent fragment has priority; the activity is notified only if the
					// parent is not a MultiChoiceListener.
					if(target instanceof MultiChoiceListener)
					{
						((MultiChoiceListener) target)
						.onChoiceChanged(dialogFragment.getArguments().getInt("ID"),
										dialog,
										ischecked);
					}
					else
					{
						FragmentActivity parent = dialogFragment.getActivity();
						if(parent instanceof MultiChoiceListener)
						{
							((MultiChoiceListener) parent)
							.onChoiceChanged(dialogFragment.getArguments().getInt("ID"),
											dialog,
											ischecked);
						}
					}
				}
			break;

			default:
				{
					Lanrinia24App session = Lanrinia24App.getInstance();
					session.putLongPref("ALD",
							Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis());

					// An absent ASC reads as 0, so the first call stores 1.
					int callNum = session.getIntPrefOrDefault("ASC", 0);
					++callNum;
					session.putIntPref("ASC", callNum);
					session.putBoolPref("ASW", false);
				}
			break;
		}
	}
}
