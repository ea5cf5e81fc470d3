package jp.brilavia.shogi24.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.lanrinia.MatchStatus;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONObject;

/** What the issue-6 tests share: lobby rows, dialogs on screen, the other client's messages while the app runs. */
public final class Lobby {
	private Lobby() {
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((MatchStatus) list.getItemAtPosition(i)).getName());
		return names;
	}

	/** Waits until the USER reply after login has set the lobby class to the user's own (MatchStatus.getCategory). */
	public static void settle(FragmentActivity main) {
		Spinner classes = main.findViewById(R.id.playersClass);
		// The spinner position must equal the account's category. The pump after it lets later
		// updates land.
		TestHost.waitFor("the user's own class", 15000, () -> MainActivity.getCurrentAccount() != null
				&& classes.getSelectedItemPosition() == MainActivity.getCurrentAccount().getCategory());
		TestHost.pump(300);
	}

	/**
	 * Picks a class in the lobby's class spinner (index into R.array.block_names) as the user does, until
	 * the list shows the given user (each USER reply after login sets the class back to the user's own).
	 */
	public static void pickClass(FragmentActivity main, int index, String shown) {
		Spinner classes = main.findViewById(R.id.playersClass);
		ListView players = main.findViewById(android.R.id.list);
		TestHost.waitFor(shown + " in class " + index, 20000, () -> {
			// The selection is set again on each poll because a USER reply can move it back. The
			// wait ends only when the selection holds and the user is listed.
			if (classes.getSelectedItemPosition() != index)
				classes.setSelection(index);
			return classes.getSelectedItemPosition() == index && names(players).contains(shown);
		});
	}

	/** The lobby row of a user, as the list shows it (a player_searched card tagged with the user). */
	public static View row(FragmentActivity main, String name) {
		ListView players = main.findViewById(android.R.id.list);
		TestHost.waitFor(name + " in the lobby", 10000, () -> names(players).contains(name));
		// A fresh view is built with no convertView, so the click reaches the listener set on the
		// row itself, not the ListView's item listener.
		return players.getAdapter().getView(names(players).indexOf(name), null, players);
	}

	/** Taps this user's row in the lobby and confirms the time-control dialog. */
	public static void challenge(FragmentActivity main, String name) {
		row(main, name).performClick();
		((AlertDialog) dialog(main, "ChallengingDialogFragment").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(200);
	}

	/** Waits for a message to the other client while the app's main looper keeps running. */
	public static JSONObject await(ProtocolClient client, String cmd, long timeoutMs) {
		JSONObject[] got = new JSONObject[1];
		// Short 50 ms awaits keep the main looper running between tries. A timeout or interrupt
		// just means not yet, and the result leaves the lambda through the array.
		TestHost.waitFor(cmd + " at the other client", timeoutMs, () -> {
			try {
				got[0] = client.await(cmd, 50);
				return true;
			} catch (AssertionError | InterruptedException e) {
				return false;
			}
		});
		return got[0];
	}

	/** The dialog fragment with this tag, once it is shown. */
	public static DialogFragment dialog(FragmentActivity activity, String tag) {
		// The fragment is added before its dialog is built, so both are awaited.
		TestHost.waitFor("dialog " + tag, 10000, () -> find(activity.getSupportFragmentManager(), tag) != null);
		DialogFragment f = find(activity.getSupportFragmentManager(), tag);
		TestHost.waitFor("dialog " + tag + " built", 5000, () -> f.getDialog() != null);
		return f;
	}

	private static DialogFragment find(FragmentManager fm, String tag) {
		Fragment f = fm.findFragmentByTag(tag);
		// A fragment with the tag that is not a DialogFragment is skipped, and the search goes on
		// depth-first through every child manager.
		if (f instanceof DialogFragment)
			return (DialogFragment) f;
		for (Fragment child : fm.getFragments()) {
			DialogFragment d = find(child.getChildFragmentManager(), tag);
			if (d != null)
				return d;
		}
		return null;
	}

	/** Messages of the alert dialogs shown in this activity (and its fragments) now. */
	public static List<String> messages(FragmentActivity activity) {
		List<String> messages = new ArrayList<>();
		collect(activity.getSupportFragmentManager(), messages);
		return messages;
	}

	private static void collect(FragmentManager fm, List<String> out) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof DialogFragment) {
				Dialog d = ((DialogFragment) f).getDialog();
				// Only alert dialogs that are showing count; child managers are searched as well.
				if (d instanceof AlertDialog && d.isShowing())
					out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
			}
			collect(f.getChildFragmentManager(), out);
		}
	}

	public static void waitForMessage(FragmentActivity activity, String message) {
		try {
			TestHost.waitFor("message " + message, 10000, () -> messages(activity).contains(message));
		} catch (AssertionError e) {
			// The new error names the messages shown at the time, so a mismatch can be read from
			// the failure alone.
			throw new AssertionError(e.getMessage() + "; shown " + messages(activity));
		}
	}
}
