/*
 * Date dialog that keeps the chosen date on one side of a limit. showDatePicker stores an opening
 * date and a limit in the arguments. A since-picker opens at since and only accepts dates on or
 * before until. An until-picker swaps the pair, opening at until and accepting dates on or after
 * since. Accepted dates go to the parent fragment, and a rejected date snaps back to the limit.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

public class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {
	@Override
	public final void dismiss() {
		// dismiss calls onDismiss directly with the current dialog instead of going through the
		// superclass dismiss.
		onDismiss(getDialog());
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle arguments = this.getArguments();
		final DatePickerDialog dialog;
		// The listener is this only when the parent implements OnDateSetListener; otherwise it is
		// null, so onDateSet and its cast below never run.
		dialog = new DatePickerDialog(getActivity(),
		getParentFragment() instanceof DatePickerDialog.OnDateSetListener ?
				this : null, arguments.getInt("YEAR"),
		arguments.getInt("MONTH"), arguments.getInt("DAY"));
		return dialog;
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		final Bundle arguments = this.getArguments();
		final int limitYear  = arguments.getInt("LIMIT_YEAR"),
		      limitMonth = arguments.getInt("LIMIT_MONTH"),
		      limitDay   = arguments.getInt("LIMIT_DAY");
		// Compares the pick with the limit by year, then month, then day, giving -1, 0 or 1; with
		// the same year and month, picked day 3 against limit day 10 gives -1.
		final int result = year==limitYear ? month==limitMonth ?
				day==limitDay ? 0 : day<limitDay ? -1 : 1
		       : month<limitMonth ? -1 : 1 : year<limitYear ? -1 : 1;
		final boolean setsSince = arguments.getBoolean("SETS_SINCE");

		// A since-picker accepts -1 or 0 and an until-picker accepts 0 or 1, so picking the limit
		// itself is accepted by both.
		if (setsSince ? result<=0 : result>=0) {
			// The tag tells the parent which end of the range was set.
			view.setTag(Boolean.valueOf(setsSince));
			((DatePickerDialog.OnDateSetListener) getParentFragment())
					.onDateSet(view, year, month, day);
		} else
			view.updateDate(limitYear , limitMonth, limitDay);
	}

	public static void showDatePicker(final FragmentManager manager,
			Calendar since, Calendar until, final boolean setsSince) {
		final Bundle arguments = new Bundle();
		arguments.putBoolean("SETS_SINCE", setsSince);
		// For an until-picker the dialog opens on until and clamps against since, so the two are
		// swapped.
		if (!setsSince) {
			Calendar temp = until;
			until = since;
			since = temp;
		}
		arguments.putInt("YEAR", since.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, the same convention DatePickerDialog and updateDate use.
		arguments.putInt("MONTH", since.get(Calendar.MONTH));
		arguments.putInt("DAY", since.get(Calendar.DAY_OF_MONTH));
		arguments.putInt("LIMIT_YEAR", until.get(Calendar.YEAR));
		arguments.putInt("LIMIT_MONTH", until.get(Calendar.MONTH));
		arguments.putInt("LIMIT_DAY", until.get(Calendar.DAY_OF_MONTH));

		final DatePickerFragment picker = new DatePickerFragment();
		picker.setArguments(arguments);
		ProgressDialogFragment.showDialog(manager,picker,"DatePickerFragment");
	}
}
