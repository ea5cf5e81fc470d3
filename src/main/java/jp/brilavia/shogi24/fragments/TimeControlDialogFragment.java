/*
 * Builds the challenge dialog for the user named in the "USER_NAME" argument. It shows the name
 * and reveals a marker when that name is on the blacklist. It fills the time spinner from the
 * current user's room code, using the meijin list for "M" and the limited list otherwise. Outside
 * "M" rooms it preselects the user's wait code and then the "WAIT_ROOM" argument, and it enables
 * the handicap spinner only in "F" and "T" rooms. Both buttons go to one DialogButtonListener.
 * Cancelling reports false with the "ID" argument to an activity that implements
 * MultiChoiceListener.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.lanrinia.MatchPanel;
import app.ui.BlacklistFragment;
import app.ui.MultiChoiceListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class TimeControlDialogFragment extends DialogFragment {
    @Override  // androidx.fragment.app.DialogFragment
    public final void dismiss() {
        // Calls onDismiss with the current dialog instead of the superclass dismiss.
        onDismiss(getDialog());
    }

    @Override  // androidx.fragment.app.DialogFragment
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogButtonListener dialogButtonListener =
                new DialogButtonListener(this, 1);

        View row = View.inflate(getActivity(), jp.brilavia.shogi24.R.layout.challenge, null);

        Bundle args = getArguments();
        // The arguments must be set; a null bundle would throw here.
        String name = args.getString("USER_NAME");

        // A missing or empty name makes onCreateDialog return null instead of a dialog.
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        ArrayList<String> blacklist = (ArrayList<String>) BlacklistFragment.loadBlacklist(Lanrinia24App.getInstance());
        boolean found = false;
        for (String blockedName : blacklist) {
            if (blockedName.equalsIgnoreCase(name)) {
                found = true;
                break;
            }
        }
        // The black_user view is shown only when the name is in the blacklist, compared without
        // regard to case.
        if (found) {
            View viewBlack = row.findViewById(jp.brilavia.shogi24.R.id.black_user);
            viewBlack.setVisibility(View.VISIBLE);
        }

        TextView oppName = (TextView) row.findViewById(jp.brilavia.shogi24.R.id.opponent_name);
        oppName.setText(name);

        Spinner timeSpinner = (Spinner) row.findViewById(R.id.challenge_time);
        MatchPanel settings = Lanrinia24App.getInstance().getMatchSession().getUser();

        String type = settings.getRoomCode();

        // In the "M" room the meijin time list is used and no preselection is made.
        boolean isMeijin = "M".equals(type);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                this
                        .getResources()
                        .getStringArray(
                                isMeijin ? jp.brilavia.shogi24.R.array.play_time_meijin :
                                jp.brilavia.shogi24.R.array.play_time_limited));

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(adapter);

        if (!isMeijin) {
            String lastType = settings.getWaitCode();

            // The loop does not stop at a match, so the last equal entry wins. getWaitCode must
            // not return null, because it is the receiver of equals.
            for(int i = 0; i < Lanrinia24App.NORMAL_WAITS.length; ++i) {
                String mine = Lanrinia24App.NORMAL_WAITS[i];
                if (lastType.equals(mine)) {
                    timeSpinner.setSelection(i);
                }
            }

            // In rooms other than "M", "WAIT_ROOM" is required, and an empty value returns null.
            // When it matches an entry, its selection overrides the user's own wait code chosen
            // above.
            String waitRoom = args.getString("WAIT_ROOM");

            if (TextUtils.isEmpty(waitRoom)) {
                return null;
            }

            for(int i = 0; i < Lanrinia24App.NORMAL_WAITS.length; ++i) {
                String nWaits = Lanrinia24App.NORMAL_WAITS[i];
                if (waitRoom.equals(nWaits)) {
                    timeSpinner.setSelection(i);
                }
            }
        }

        Spinner handicapSpinner = (Spinner)row.findViewById(jp.brilavia.shogi24.R.id.challenge_handicap);
        handicapSpinner.setSelection(0);

        // handicap can only be chosen in the "F" and "T" rooms
        boolean enabled = true;
        // The spinner is enabled only when the room code is "F" or "T"; any other code, including
        // null, disables it.
        if (!"F".equals(type)) {
            if (!"T".equals(type)) {
                enabled = false;
            }
        }

        handicapSpinner.setEnabled(enabled);

        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(jp.brilavia.shogi24.R.string.TimeControlSelect)
                .setView(row)
                .setPositiveButton(getString(R.string.OK), dialogButtonListener)
                .setNegativeButton(getString(R.string.Cancel), dialogButtonListener)
                .create();
    }

    @Override  // androidx.fragment.app.DialogFragment, android.content.DialogInterface$OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        final FragmentActivity fActivity = getActivity();
        // The callback is made only when the activity implements MultiChoiceListener.
        if (fActivity instanceof MultiChoiceListener) {
            ((MultiChoiceListener) fActivity).onChoiceChanged(getArguments().getInt("ID"), dialogInterface, false);
        }
    }
}
