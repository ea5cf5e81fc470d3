/*
 * Builds the dialog for moving to another play room. show() turns a game type and a default wait
 * state into list positions, stores them in the argument bundle and adds the fragment under the
 * shared OkCancelDialogFragment tag. onCreateDialog reads those arguments, fills the room spinner
 * and labels the current room. The fragment, its listeners and the static helpers share waitIndex
 * and selectedRoomIndex. refreshWaitStates refills the wait-state spinner for the chosen room type
 * from those two fields. clearWaitIndex sets waitIndex to -1, which stops refreshWaitStates from
 * scheduling the delayed selection restore.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class MoveRoomDialogFragment extends OkCancelDialogFragment {
    private static final androidx.core.view.accessibility.d_2 logger =
            new androidx.core.view.accessibility.d_2(MoveRoomDialogFragment.class);
    /**
     * Built with this fragment so that room selections can reach its fields; onCreateDialog
     * attaches it to the room spinner.
     */
    private final AdapterView.OnItemSelectedListener roomSelectedListener = new SpinnerSelectionListener2(this);
    /**
     * Position in the wait-state list. onCreateDialog seeds it from WAIT_INDEX, refreshWaitStates
     * resets it when it is past the list end, and clearWaitIndex sets it to -1 to suppress the
     * delayed restore.
     */
    int waitIndex = 0;
    /**
     * Starts at -1 for no room chosen; refreshWaitStates uses it as an index into GAME_TYPES, so
     * it must hold a valid index before that call.
     */
    int selectedRoomIndex = -1;

    /**
     * Replaces the wait-state spinner's contents with the list for the selected room's game type,
     * then restores the saved selection unless waitIndex is -1; the R and T types share one list.
     */
    static void refreshWaitStates(MoveRoomDialogFragment dialog, ViewGroup view) {
        String[] elements = null;
        // selectedRoomIndex indexes GAME_TYPES here; a type other than L, F, R, M or T leaves
        // elements null and the length check throws.
        String gameType = Lanrinia24App.GAME_TYPES[dialog.selectedRoomIndex];
        if (gameType.equals("L")) {
            elements = dialog.getResources().getStringArray(R.array.lounge_wait_states);
        } else if (gameType.equals("F")) {
            elements = dialog.getResources().getStringArray(R.array.free_wait_states);
        } else if (gameType.equals("R")) {
            elements = dialog.getResources().getStringArray(R.array.rating_wait_selectable_states);
        } else if (gameType.equals("M")) {
            elements = dialog.getResources().getStringArray(R.array.rating_wait_meijin_states);
        } else if (gameType.equals("T")) {
            elements = dialog.getResources().getStringArray(R.array.rating_wait_selectable_states);
        }
        // A saved wait index past the list end is reset to 0, or to 4 for the M type.
        if (elements.length <= dialog.waitIndex) {
            if (!gameType.equals("M")) {
                dialog.waitIndex = 0;
            } else {
                dialog.waitIndex = 4;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(dialog.getActivity(),
                android.R.layout.simple_spinner_item, elements);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) view.findViewById(R.id.dropdown_wait_states);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The Handler binds to the calling thread's Looper, so this method must run on a Looper
        // thread such as the main thread; SpinnerRestoreTask applies the selection 500 ms after
        // the new adapter is set.
        Handler handler = new Handler();
        if (dialog.waitIndex != -1) {
            handler.postDelayed(new SpinnerRestoreTask(dialog, spinner), 500L);
        }
    }

    /**
     * After this, refreshWaitStates posts no restore task, so the wait spinner keeps whatever the
     * new adapter selects.
     */
    static void clearWaitIndex(MoveRoomDialogFragment dialog) {
        dialog.waitIndex = -1;
    }

    /**
     * Computes the room and wait positions, packs them with the title and meijin id into the
     * arguments, and shows a non-cancelable dialog with request ID 202.
     */
    public static void show(FragmentManager fragmentManager, String title, String gameType,
                     String defaultWaitState, int meijinJoinId) {
        // Only one fragment may hold this tag at a time; if any fragment already has it, including
        // other dialogs that use the same tag, nothing is shown.
        if (fragmentManager.findFragmentByTag("OkCancelDialogFragment") != null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("ID", 202);
        args.putString("TITLE", title);
        args.putBoolean("CANCELABLE", false);
        // Linear search for gameType in GAME_TYPES. For example, a type found third in the array
        // gives roomIndex 2, and a type not found falls back to 0.
        int roomIndex = 0;
        while (true) {
            String[] gameTypes = Lanrinia24App.GAME_TYPES;
            if (gameType.equals(gameTypes[roomIndex])) {
                break;
            }
            int next = roomIndex + 1;
            roomIndex = next;
            if (next >= gameTypes.length) {
                roomIndex = 0;
                break;
            }
        }
        args.putInt("ROOM_INDEX", roomIndex);
        int waitPos = 0;
        // The default wait state is looked up only while the game manager reports no connection;
        // otherwise, or when the state is null or not found, position 0 is stored. The M type
        // searches WAIT_MODES and every other type searches WAIT_OPTIONS_NO_RESERVE.
        if (!Lanrinia24App.getInstance().getGameManager().isConnected() && defaultWaitState != null) {
            String[] waitStates = "M".equals(gameType) ? Lanrinia24App.WAIT_MODES :
                    Lanrinia24App.WAIT_OPTIONS_NO_RESERVE;
            while (true) {
                if (defaultWaitState.equals(waitStates[waitPos])) {
                    break;
                }
                waitPos++;
                if (waitPos >= waitStates.length) {
                    waitPos = 0;
                    break;
                }
            }
        }
        args.putInt("WAIT_INDEX", waitPos);
        args.putInt("MEIJIN_JOIN_ID", meijinJoinId);
        MoveRoomDialogFragment dialog = new MoveRoomDialogFragment();
        dialog.setArguments(args);
        // Shown under the same tag the duplicate check above looks for, so a second call made
        // while this dialog is showing returns early.
        ProgressDialogFragment.showDialog(fragmentManager, dialog, "OkCancelDialogFragment");
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog dialog;
        DialogButtonListener listener = new DialogButtonListener(this, 4);
        Bundle args = getArguments();
        boolean cancelable = args.getBoolean("CANCELABLE");
        setCancelable(cancelable);
        View view = View.inflate(getActivity(), R.layout.move_room, null);
        // Read from the arguments each time the dialog is created, so a recreated dialog starts
        // from the value passed to show.
        this.waitIndex = args.getInt("WAIT_INDEX");
        boolean isNormal = Lanrinia24App.getInstance().isNormalMode();
        // Only guest accounts get a change listener on the auto-init checkbox.
        if (Lanrinia24App.getInstance().isGuest()) {
            ((CheckBox) view.findViewById(R.id.autoInit)).setOnCheckedChangeListener(new UncheckingListener(this));
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.dropdown_play_rooms);
        spinner.setOnItemSelectedListener(this.roomSelectedListener);
        int meijinJoinId = args.getInt("MEIJIN_JOIN_ID");
        // Normal mode always lists the guest rooms; otherwise the list with meijin rooms is used
        // only when a nonzero MEIJIN_JOIN_ID was passed.
        String[] roomNames = isNormal ? getResources().getStringArray(R.array.
                guest_play_rooms) : meijinJoinId != 0 ? getResources().getStringArray(R.array.
                premium_play_rooms_with_meijin) : getResources().getStringArray(R.array.
                premium_play_rooms);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.
                simple_spinner_item, roomNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // ROOM_INDEX is a GAME_TYPES position applied to the displayed list, so it is clamped to
        // the last entry; for example, index 4 on a three-room list selects position 2.
        int idxRoom = Math.min(adapter.getCount() - 1, args.getInt("ROOM_INDEX"));
        spinner.setSelection(idxRoom);
        Object room = adapter.getItem(idxRoom);
        TextView textCurrentRoom = view.findViewById(R.id.currentRoom);
        // The label names the room at the clamped position, which is the same entry the spinner
        // shows.
        textCurrentRoom.setText(getString(R.string.YourCurrentRegistrationGeneral, room));
        dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(args.getString("TITLE")).setView(view).setCancelable(cancelable)
                .setPositiveButton(getString(R.string.OK), listener)
                .setNegativeButton(getString(R.string.Cancel), listener).create();
        return dialog;
    }
}
