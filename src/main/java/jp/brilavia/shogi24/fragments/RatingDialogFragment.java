/*
 * Shows a five-star rating prompt and decides when it may appear again. Each star button gets a
 * listener that lights stars up to its position and sets rating, and OK, Cancel and Later have
 * their own listeners. Preference ARD holds the earliest next prompt time in millis, or
 * Long.MIN_VALUE for none, and ARH set to true stops the prompt. Cancelling resets the schedule to
 * 100 days ahead.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.ui.MultiChoiceListener;

public class RatingDialogFragment extends DialogFragment {
	/**
	 * Star count used until a star is tapped.
	 */
	int rating = 3;

	DialogInterface.OnClickListener positiveListener = new ConfirmDialogListener(this, 0);
	DialogInterface.OnClickListener negativeListener = new CancelDialogListener(this, 0);
	DialogInterface.OnClickListener neutralListener = new DialogButtonListener(this, 0);
	/**
	 * Star handlers come from three classes: StarRatingListener modes 0 and 1 serve stars one and
	 * four, StarRatingListener2 modes 0 and 1 serve two and five, and ActionClickListener mode 0
	 * serves three.
	 */
	View.OnClickListener star1Listener = new StarRatingListener(this, 0);
	View.OnClickListener star2Listener = new StarRatingListener2(this, 0);
	View.OnClickListener star3Listener = new ActionClickListener(0, this);
	View.OnClickListener star4Listener = new StarRatingListener(this, 1);
	View.OnClickListener star5Listener = new StarRatingListener2(this, 1);

	public static void resetRatingSettings() {
		Lanrinia24App app = Lanrinia24App.getInstance();
		// APN goes back to 0 and ARH to false, so counting restarts and the prompt is no longer
		// suppressed.
		app.putIntPref("APN", 0);
		app.putBoolPref("ARH", false);
		// Long.MIN_VALUE means no date; it is overwritten below with a date 100 days ahead, Tokyo time.
		app.putLongPref("ARD", Long.MIN_VALUE);
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		// The next prompt time is 100 calendar days after now, counted in Tokyo time.
		calendar.add(Calendar.DAY_OF_MONTH, 100);
		app.putLongPref("ARD", calendar.getTimeInMillis());
	}

	public static boolean shouldShowRatingDialog() {
		Lanrinia24App shogiApp = Lanrinia24App.getInstance();
		long nextDate = shogiApp.getLongPref("ARD");
		// With no stored date only ARH decides; a stored date still in the future blocks the
		// prompt. Calendar.after compares instants, so the differing time zones do not change the
		// result.
		if (nextDate != Long.MIN_VALUE) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nextDate);
			if (calendar.after(Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")))) {
				return false;
			}
		}
		// ARH defaults to false, so a fresh install can show the prompt.
		return !shogiApp.getFlag("ARH", false);
	}

	@Override
	public final void dismiss() {
		onDismiss(getDialog());
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		View inflate = View.inflate(getActivity(), R.layout.aso_dialog, null);
		inflate.findViewById(R.id.starButton).setOnClickListener(star1Listener);
		inflate.findViewById(R.id.starButton2).setOnClickListener(star2Listener);
		inflate.findViewById(R.id.starButton3).setOnClickListener(star3Listener);
		inflate.findViewById(R.id.starButton4).setOnClickListener(star4Listener);
		inflate.findViewById(R.id.starButton5).setOnClickListener(star5Listener);
		return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
		.setTitle(R.string.ASOHeader)
		.setView(inflate)
		.setPositiveButton(getString(R.string.OK), positiveListener)
		.setNegativeButton(getString(R.string.Cancel), negativeListener)
		.setNeutralButton(getString(R.string.Later), neutralListener)
		.create();
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		FragmentActivity activity = getActivity();
		if (activity instanceof MultiChoiceListener) {
			((MultiChoiceListener) activity).onChoiceChanged(getArguments().getInt("ID"), dialogInterface, false);
		}
		// Runs after the activity is told, and pushes the next prompt 100 days ahead.
		resetRatingSettings();
	}
}
