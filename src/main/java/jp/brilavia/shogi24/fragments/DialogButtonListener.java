/*
 * Routes button clicks from the app's dialog fragments to their actions, choosing the action by a
 * type code fixed at construction. Each branch casts host to the one fragment class that uses that
 * code, so the listener must be built with a matching host: type 4 needs a MoveRoomDialogFragment
 * and type 6 an OkDialogFragment. Results go back to a MultiChoiceListener activity, to another
 * fragment or to the app singleton, usually keyed by the "ID" integer in the host's arguments.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.MultiChoiceListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.net.JsonFetchTask;

final class DialogButtonListener implements DialogInterface.OnClickListener {
	/**
	 * Picks the branch in onClick; codes with no case of their own fall to the default branch.
	 */
	public final int type;
	final DialogFragment host;
	public DialogButtonListener(DialogFragment host, int type) {
		this.type = type;
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Lanrinia24App app;
		switch(type){
		// Types 0 and 5 have no action; 5 returns instead of breaking, with the same effect.
		case 0:
			break;
		case 1:{
			// Reports the time-control choice with true only for the positive button; negative or
			// neutral give false.
			final TimeControlDialogFragment self = (TimeControlDialogFragment) host;
			final FragmentActivity activity = self.getActivity();
			if (activity instanceof MultiChoiceListener) {
				((MultiChoiceListener) activity).onChoiceChanged(self.getArguments().getInt("ID"), dialog, which == DialogInterface.BUTTON_POSITIVE);
			}
			break;
		}
		case 2: {
			app = Lanrinia24App.getInstance();
			final AlertDialog d = (AlertDialog) dialog;
			EditText editText = (EditText) d.findViewById(R.id.feedbackText);
			// Sent as the version when the package lookup below fails.
			String app_version = "Android"; // for app version info
			try {
				app_version = host.getActivity().getPackageManager().getPackageInfo((host.getActivity()).getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e){
				e.printStackTrace();
			};
			// The typed text is URI-encoded and placed with the user's name and version into the
			// feedback_url format string, which is fetched with a null argument; nothing here
			// waits on the result.
			new JsonFetchTask(null).execute(new String[] {host.getActivity().getString(R.string.feedback_url, Uri.encode(editText.getText().toString()), app.getMatchSession().getUser().getName(), app_version)});
			break;
		}
		case 3:
			// which is passed on unchanged with the list dialog's ID as the selected room.
			Lanrinia24App.getInstance().getMainActivity().onRoomSelected(((ItemListDialogFragment)host).getArguments().getInt("ID"), which);
			break;
		case 4:
			if (which == DialogInterface.BUTTON_POSITIVE ) {
				final MoveRoomDialogFragment self = (MoveRoomDialogFragment) host;
				// If the room-change button fragment is no longer found, the positive click does
				// nothing.
				ChangeRoomButtonFragment caller = ChangeRoomButtonFragment.findFragment(self.getActivity());
				if (caller != null) {
					final Dialog d = (Dialog) dialog;
					final Spinner roomSpinner = (Spinner)d.findViewById(R.id.dropdown_play_rooms);
					final Spinner stateSpinner = (Spinner)d.findViewById(R.id.dropdown_wait_states);
					// Spinner positions are used as array indexes, so the room spinner must list
					// entries in GAME_TYPES order and the state spinner in the order of the option
					// array picked below.
					final String gameType = Lanrinia24App.GAME_TYPES[roomSpinner.getSelectedItemPosition()];
					final int stateOption = stateSpinner.getSelectedItemPosition();
					// Room index 4 uses its own option list; every other index uses
					// WAIT_OPTIONS.
					final String[] stateOptions = self.selectedRoomIndex == 4 ? self.getResources().getStringArray(R.array.cmd_rating_wait_meijin_states) : Lanrinia24App.WAIT_OPTIONS;
					final boolean auto = ((CheckBox)d.findViewById(R.id.autoInit)).isChecked();
					caller.saveAndRequestRoom(gameType, stateOptions[stateOption], auto);
				}
			}
			break;
		case 5:
			return;
		case 6:
			final OkDialogFragment self = (OkDialogFragment) host;
			self.notifyResult(dialog, which == DialogInterface.BUTTON_POSITIVE);
			break;
		case 7:
			final ProgressDialogFragment self1 = (ProgressDialogFragment) host;
			// The progress dialog is dismissed first; only a positive ID is then reported to the
			// activity, always as false.
			self1.dismiss();
			final int id = self1.getArguments().getInt("ID");
			if (id > 0) {
				final FragmentActivity activity = self1.getActivity();
				if (activity instanceof MultiChoiceListener) {
					((MultiChoiceListener) activity).onChoiceChanged(id, dialog, false);
				}
			}
			break;
		default:
			// Any unlisted type code resets the prompt state of AsoPromptDialogFragment.
			AsoPromptDialogFragment.resetPromptState();
		}
	}
}
