/*
 * Holds the screen steps the premium tests share, done as a user would with clicks and typed text
 * on real views. openAccountChoice and submitExisting walk the launch chain and the
 * existing-account form, pumping between steps so each screen has appeared. dialogs, answer and
 * nextStarted read or act on what an activity currently shows. The class keeps no state and cannot
 * be instantiated.
 */
package jp.brilavia.shogi24.premium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.robolectric.Robolectric;

/** What the premium tests do on the screens, as a user does it. */
final class PremiumScreens {
	private PremiumScreens() {
	}

	/** Launcher -> entry screen -> premium registration button -> the account choice screen. */
	static AccountExistActivity openAccountChoice() {
		// setup runs the full create, start and resume cycle; the main screen then starts the
		// entry screen, which startNext launches.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main);
		TestHost.pump(200);
		entry.findViewById(R.id.premium_registration_btn).performClick();
		TestHost.pump(200);
		return TestHost.startNext(entry);
	}

	static void submitExisting(AccountExistActivity exist, String name, String password) {
		// Picks the existing-account form and pumps 200 ms so its fields exist before typing.
		// Confirm is tapped last and nothing waits for it, so callers poll for the outcome.
		exist.findViewById(R.id.btn_account_exist_register).performClick();
		TestHost.pump(200);
		type(exist, R.id.userName, name);
		type(exist, R.id.password, password);
		exist.findViewById(R.id.confirm).performClick();
	}

	/**
	 * Casts the view to TextView, so an id for a non-text view, or one absent from the layout,
	 * throws.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The messages of the dialogs the activity shows now (plain, OK/Cancel and progress dialogs). */
	static List<String> dialogs(FragmentActivity a) {
		List<String> messages = new ArrayList<>();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			Bundle args = f.getArguments();
			// A fragment counts only if it is an added DialogFragment with a MESSAGE argument;
			// dialogs without that argument are left out, and messages come in the fragment
			// manager's order.
			if (f instanceof DialogFragment && f.isAdded() && args != null && args.getString("MESSAGE") != null)
				messages.add(args.getString("MESSAGE"));
		}
		return messages;
	}

	/** Answers the OK/Cancel dialog with the given id. */
	static void answer(FragmentActivity a, int id, boolean ok) {
		// OK/Cancel dialogs are tagged with their id after "OkCancelDialogFragment"; for example,
		// 41 gives "OkCancelDialogFragment41".
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment" + id);
		if (f == null)
			throw new AssertionError("dialog " + id + " is not shown");
		((AlertDialog) f.getDialog()).getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.pump(200);
	}

	static Intent nextStarted(Activity a) {
		// Peeking leaves the intent queued, so repeated calls return the same intent until
		// something consumes it.
		return shadowOf(a).peekNextStartedActivity();
	}
}
