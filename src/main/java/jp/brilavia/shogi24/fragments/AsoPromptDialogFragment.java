/*
 * Decides when a periodic prompt is due from stored preferences, and builds that prompt as a dark
 * dialog with OK, Cancel and Later buttons. isPromptDue reads the count under "ASC" and the time
 * under "ALD". resetPromptState clears both keys, clears "ASW" and resets the rating dialog's
 * settings. Each button click goes to a listener created with this fragment and a code. Cancelling
 * the dialog passes the "ID" argument and false to the host activity when that activity is a
 * MultiChoiceListener.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.TimeZone;

import app.ui.MultiChoiceListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class AsoPromptDialogFragment extends DialogFragment
{
    /*
        Whether or not to show the prompt.
        It is due once at least 7 days have passed since the stored date.
        After more than two answers the state is reset (including the rating
        dialog flags) and the prompt is not shown.
     */
    public static boolean isPromptDue()
    {
        Lanrinia24App app = Lanrinia24App.getInstance();
        final int answerCount = app.getIntPrefOrDefault("ASC", 0);
        if (answerCount > 2)
        {
            resetPromptState();
            return false;
        }
        final long lastDate = app.getLongPref("ALD");
        // Long.MIN_VALUE marks that no time is stored, and it is also what resetPromptState
        // writes, so after a reset the prompt stays hidden until a new time is stored.
        if (lastDate == Long.MIN_VALUE)
            return false;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastDate);
        Calendar japanNow = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        cal.add(Calendar.DATE, 7);
        // Example: a stored time of noon on day 0 becomes noon on day 7. The prompt is due from
        // that instant on, including exactly at it, because after() is false when the two times
        // are equal.
        return !cal.after(japanNow);
    }

    public static void resetPromptState()
    {
        Lanrinia24App app = Lanrinia24App.getInstance();
        app.putLongPref("ALD", Long.MIN_VALUE);
        app.putIntPref("ASC", 0);
        app.putBoolPref("ASW", false);
        RatingDialogFragment.resetRatingSettings();
    }

    @Override
    public final void dismiss()
    {
        this.onDismiss(getDialog());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setTitle(R.string.ASOHeader)
            .setMessage(R.string.ASOMessage)
            .setPositiveButton(getString(R.string.OK), okListener)
            .setNegativeButton(getString(R.string.Cancel), cancelListener)
            .setNeutralButton(getString(R.string.Later), laterListener)
            .create();
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        FragmentActivity activity = getActivity();

        if (activity instanceof MultiChoiceListener)
        {
            Bundle args = getArguments();
            int id = args.getInt("ID");

            ((MultiChoiceListener)activity).onChoiceChanged(id, dialog, false);
        }
    }

    DialogInterface.OnClickListener okListener = new CancelDialogListener(this, 3);

    DialogInterface.OnClickListener cancelListener = new DialogButtonListener(this, 8);

    DialogInterface.OnClickListener laterListener = new ConfirmDialogListener(this, 3);
}
