/*
 * Shows a button labelled with the current user's room code and wait state, and on tap opens the
 * room-change dialog unless maintenance is near or a guest has used up all games. A
 * RoomCodeManager session is made in onStart and released in onStop, and every method that uses it
 * checks for null first. Label updates go through refreshWaitButton, which posts updateWaitButton
 * to the UI thread. The remaining methods show or dismiss dialogs, save and apply room choices,
 * and forward countdown refreshes to the maintenance counter in the same fragment manager and to
 * the resume counter this fragment hosts as a child.
 */
package jp.brilavia.shogi24.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AbstractGameActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import app.lanrinia.MatchPanel;
import app.lanrinia.RoomCodeManager;
import app.ui.ResumeCounterFragment;

public class ChangeRoomButtonFragment extends BaseFragment {

    /**
     * Null before the first onStart and after each onStop; the static helpers and requestRoom
     * return early in that state.
     */
    private RoomCodeManager roomSession;

    /**
     * Reassigned on every label refresh, so it holds the wait codes of the room drawn last.
     */
    private String[] waitStates = Lanrinia24App.WAIT_OPTIONS;

    /**
     * アクティビティに配置されたこのフラグメントを取得する。見つからなければ null。
     */
    public static ChangeRoomButtonFragment findFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.change_room_fragment);
        return (fragment instanceof ChangeRoomButtonFragment) ? (ChangeRoomButtonFragment) fragment : null;
    }

    /**
     * Maps a server reason code to a message, e.g. "CLOSED" gives AlertRegistrationNGReasonClosed.
     * An unknown code still shows the dialog with the generic title and an empty message. A null
     * reason throws, because equals is called on reason.
     */
    public static void showRegistrationNgAlert(FragmentActivity activity, FragmentManager fm, String reason) {
        int messageId = 0;
        if (reason.equals("NOTRIGHT")) {
            messageId = R.string.AlertRegistrationNGReasonNotRight;
        } else if (reason.equals("STATE_NG")) {
            messageId = R.string.AlertRegistrationNGReasonStateNG;
        } else if (reason.equals("MAINTENANCE")) {
            messageId = R.string.AlertRegistrationNGReasonMaintenance;
        } else if (reason.equals("CLOSED")) {
            messageId = R.string.AlertRegistrationNGReasonClosed;
        }
        String message = (messageId != 0) ? activity.getString(messageId) : "";
        String title = activity.getString(R.string.AlertRegistrationNGReason);
        OkDialogFragment.show(fm, -1, message, title, true);
    }

    /**
     * Each guard ends the refresh silently: no session, dead activity, no view or no button. A
     * session without a current user clears the label.
     */
    static void updateWaitButton(ChangeRoomButtonFragment fragment) {
        if ((fragment.roomSession == null) || !fragment.isActivityAlive()) {
            return;
        }

        View containerView = fragment.getView();
        if (containerView == null) {
            return;
        }

        Button button = containerView.findViewById(R.id.userWait);
        if (button == null) {
            return;
        }

        MatchPanel user = fragment.roomSession.getCurrentUser();
        if (user == null) {
            button.setText("");
            return;
        }

        String roomCode = user.getRoomCode();
        // For room code "M" the wait codes and their display names both come from the meijin arrays.
        // The code array and the name array must stay index-aligned.
        boolean meijin = "M".equals(roomCode);
        if (meijin) {
            fragment.waitStates = fragment.getResources().getStringArray(R.array.cmd_rating_wait_meijin_states);
        } else {
            fragment.waitStates = Lanrinia24App.WAIT_OPTIONS;
        }

        Drawable background = button.getBackground();
        String text;
        // A null roomCode throws here, since this compares on roomCode rather than on the literal.
        if (roomCode.equals("L")) {
            // レベル「L」はラウンジとして表示する
            text = fragment.getString(R.string.Lounge);
            button.setTextColor(Color.BLACK);
            if (background != null) {
                background.setLevel(0);
            }
        } else {
            String[] waitNames;
            if (meijin) {
                waitNames = fragment.getResources().getStringArray(R.array.rating_wait_meijin_states);
            } else {
                waitNames = fragment.getResources().getStringArray(R.array.rating_wait_states);
            }
            button.setTextColor(Color.WHITE);
            if (background != null) {
                // 背景の段階はレベルの並び順で切り替える
                int i = "FRTM".indexOf(roomCode);
                background.setLevel(i + 1);
            }
            String wait = user.getWaitCode();
            String waitName = "";
            // This is a linear search of the wait codes. If nothing matches, waitName stays empty
            // and the label shows only the room code. A null wait throws.
            for (int ix = 0; ix < fragment.waitStates.length; ix++) {
                if (wait.equals(fragment.waitStates[ix])) {
                    waitName = waitNames[ix];
                    break;
                }
            }
            // The format gets the room code and the matched wait name, e.g. room "R" with a
            // matching wait code shows both values.
            text = String.format(fragment.getString(R.string.FormatRoomWait), roomCode, waitName);
        }
        button.setText(text);
    }

    /**
     * The order matters: isCloseToMaintenance shows its own dialog, so it runs only once a user
     * exists. A guest with zero or fewer remaining games never reaches the room dialog.
     */
    static void tryChangeRoom(ChangeRoomButtonFragment fragment) {
        if (!fragment.isActivityAlive() || (fragment.roomSession == null)) {
            return;
        }
        MatchPanel user = fragment.roomSession.getCurrentUser();
        if ((user == null) || fragment.isCloseToMaintenance()) {
            return;
        }
        boolean noGamesLeft = Lanrinia24App.getInstance().isGuest()
                && (Lanrinia24App.getInstance().getRemainingGuestGames() <= 0);
        if (noGamesLeft) {
            androidx.core.content.e_2.l(fragment.getActivity());
            return;
        }
        String title = fragment.getString(R.string.ChangeRoom);
        // The dialog starts from the user's current room, wait code and score.
        MoveRoomDialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
                title, user.getRoomCode(), user.getWaitCode(), user.getScore());
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!isActivityAlive()) {
            return;
        }

        // A new session is made each time onStart runs and is dropped in onStop. Every other method
        // checks for null because calls can arrive outside that window.
        roomSession = new RoomCodeManager(this);

        // onStart runs after onCreateView, so the inflated view and its button exist here.
        Button button = getView().findViewById(R.id.userWait);
        button.setOnClickListener(view -> {
            tryChangeRoom(ChangeRoomButtonFragment.this);
        });
        // Draws the label as soon as the session exists, without waiting for a later update.
        refreshWaitButton();
    }

    public final void requestRoom(String room, String wait) {
        if (isActivityAlive() && (roomSession != null)) {
            roomSession.applyRoomCodes(room, wait);
        }
    }

    /**
     * Counts as close only when 0 < millis < 600000, i.e. under ten minutes. For example, 300000
     * returns true and shows the notice, while 0, any negative value or 600000 return false. It
     * returns true even when the activity is gone and no message can be shown.
     */
    public final boolean isCloseToMaintenance() {
        long millis = Lanrinia24App.getInstance().getTimeUntilMaintenance();
        if ((0 < millis) && (millis < 600000L)) {
            if (isActivityAlive()) {
                OkDialogFragment.showMessage(getActivity().getSupportFragmentManager(), getString(R.string.CloseToMaintenance));
            }
            return true;
        }
        return false;
    }

    /**
     * The progress dialog stays up until removeTransientFragment or returnToMain dismisses it.
     */
    public final void showChangingRoom() {
        if (!isActivityAlive()) {
            return;
        }

        String messageText = getString(R.string.ChangingRoom);
        ProgressDialogFragment.showMessage(getActivity().getSupportFragmentManager(), messageText);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.room_button, container, false);
    }

    public final void showRegistrationError(String msg) {
        if (!isActivityAlive()) {
            return;
        }

        // Uses this fragment's own manager, where findFragment's callers pass one explicitly.
        showRegistrationNgAlert(getActivity(), getFragmentManager(), msg);
    }

    public final void removeTransientFragment() {
        if (!isActivityAlive()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ProgressDialogFragment.dismissProgress(activity.getSupportFragmentManager());
        }
    }

    /**
     * With auto-register, the chosen room and wait are saved to default preferences before the request.
     * commit() writes synchronously.
     */
    public final void saveAndRequestRoom(String room, String wait, boolean autoRegister) {
        if (autoRegister) {
            Lanrinia24App app = Lanrinia24App.getInstance();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AuRm", room).putString("AuWt", wait)
                    .commit();
        }
        // Unlike requestRoom, this has no null or alive check, so calling it after onStop throws.
        roomSession.applyRoomCodes(room, wait);
    }

    /**
     * Does nothing while no session exists, i.e. outside onStart to onStop.
     */
    public final void refreshRoom() {
        if (roomSession != null) {
            roomSession.register();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // unregister is paired with the construction in onStart before the reference is cleared.
        if (roomSession != null) {
            roomSession.unregister();
        }
        roomSession = null;
    }

    /**
     * Looks up the counter in this fragment's own manager, not the child manager, and runs its
     * countdownTask at once on the UI thread.
     */
    public final void updateMaintenanceCounter() {
        MaintenanceCountFragment fragment = null;
        if (isActivityAlive()) {
            Fragment f = getFragmentManager().findFragmentById(R.id.maintenance_counter_fragment);
            if (f instanceof MaintenanceCountFragment) {
                fragment = (MaintenanceCountFragment) f;
            }
        }
        if (fragment == null) {
            return;
        }

        if (fragment.isActivityAlive()) {
            fragment.getActivity().runOnUiThread(fragment.countdownTask);
        }
    }

    /**
     * The resume counter lives in the child manager, where onViewCreated adds it.
     */
    public final void updateResumeCounter() {
        ResumeCounterFragment fragment = null;
        if (isActivityAlive()) {
            Fragment f = getChildFragmentManager().findFragmentById(R.id.resume_counter_fragment);
            if (f instanceof ResumeCounterFragment) {
                fragment = (ResumeCounterFragment) f;
            }
        }
        if (fragment == null) {
            return;
        }
        fragment.startCountdown();
    }

    /**
     * Only a MainActivity host is handled: the progress dialog is dismissed before switching to
     * the players tab.
     */
    public final void returnToMain() {
        if (isActivityAlive()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ProgressDialogFragment.dismissProgress(activity.getSupportFragmentManager());
                ((MainActivity)activity).selectPlayersTab();
            }
        }
    }

    public final void refreshWaitButton() {
        if (!isActivityAlive()) {
            return;
        }
        // runOnUiThread runs the update at once when already on the UI thread, and otherwise posts
        // it, so session callbacks from other threads can call this.
        getActivity().runOnUiThread(() -> updateWaitButton(ChangeRoomButtonFragment.this));
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        // Game screens get a fixed 14dp label instead of the layout's size.
        if (getActivity() instanceof AbstractGameActivity) {
            TextView tv = view.findViewById(R.id.userWait);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
        FragmentManager manager = getChildFragmentManager();
        // The resume counter is added as a child fragment once; a recreated view gets back the one
        // the child manager keeps.
        if (manager.findFragmentById(R.id.resume_counter_fragment) != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.resume_counter_fragment, new ResumeCounterFragment(), "ResumeCountFragment");
        transaction.commit();
    }
}
