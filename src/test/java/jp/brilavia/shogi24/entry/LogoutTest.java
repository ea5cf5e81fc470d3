/*
 * Checks both ways out of a logged-in session: Back on the hub for a guest, and the logout button
 * on my page for an account. Each way shows the same LogoutOK dialog. The negative button must
 * leave the session alone, and the positive one must end it at the server. A second guest client
 * stays logged in for the whole test and asks the server for its name list, to see whether the
 * app's user is still online.
 */
package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
	/** Whether the server still has the user online, asked by a second client. */
	static boolean online(ProtocolClient other, String name) throws Exception {
		other.send("cmd", "GET_NAMES");
		// The name is matched with its quotes inside the JSON array text, so a name that only
		// contains the wanted one does not count.
		return other.await("NAMES", 5000).getJSONArray("names").toString().contains("\"" + name + "\"");
	}

	/**
	 * Depth-first search of the view tree for a Button whose text equals the given text; returns
	 * the first match, or null when none is found.
	 */
	static View buttonWithText(View view, String text) {
		// contentEquals compares with the button's CharSequence, which need not be a String.
		if (view instanceof Button && text.contentEquals(((Button) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void backOnTheHubAsksFirstAndOkLogsTheGuestOutAndCloses() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.loginGuest("1D");
			MainActivity main = TestHost.loginAsGuest(0);
			String name = Lanrinia24App.getInstance().getMatchSession().getUser().getName();
			assertTrue(online(other, name));

			main.onBackPressed();
			TestHost.pump(200);
			// The negative button dismisses the dialog: the app must keep running and the guest
			// must stay online.
			Dialogs.press(main.getString(R.string.LogoutOK), DialogInterface.BUTTON_NEGATIVE);
			TestHost.pump(500);
			assertFalse(main.isFinishing());
			assertTrue(online(other, name));

			main.onBackPressed();
			TestHost.pump(200);
			Dialogs.press(main.getString(R.string.LogoutOK), DialogInterface.BUTTON_POSITIVE);
			// For a guest, OK on Back closes the app itself rather than going back to the entry
			// screen.
			TestHost.waitFor("the app to close", 10000, main::isFinishing);
			// LOGOUT reaches the server some time after the click, so the name list is polled. A
			// failed query becomes an AssertionError, so it fails the test instead of reading as
			// "offline".
			TestHost.waitFor("LOGOUT at the server", 10000, () -> {
				try {
					return !online(other, name);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		}
	}

	@Test
	public void theLogoutButtonAsksFirstAndOkReturnsToTheEntryScreen() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.loginGuest("1D");
			// The last argument leaves "save credentials" off, which the final assertion relies
			// on.
			MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
			assertTrue(online(other, "taro"));
			// The logout button is found by its label inside myPageFragment and is kept for both
			// clicks.
			View logout = buttonWithText(main.findViewById(R.id.myPageFragment), main.getString(R.string.label_logout));

			logout.performClick();
			TestHost.pump(200);
			Dialogs.press(main.getString(R.string.LogoutOK), DialogInterface.BUTTON_NEGATIVE);
			TestHost.pump(500);
			// After the negative button the app still has a dojo selected, so the session was
			// kept.
			assertTrue(Lanrinia24App.getInstance().isDojoSelected());

			logout.performClick();
			TestHost.pump(200);
			Dialogs.press(main.getString(R.string.LogoutOK), DialogInterface.BUTTON_POSITIVE);
			TestHost.pump(200);
			// OK starts the entry screen for a result; peek leaves the intent in Robolectric's
			// queue while its target class is checked.
			assertEquals(EntryPageActivity.class.getName(),
					shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
			TestHost.waitFor("LOGOUT at the server", 10000, () -> {
				try {
					return !online(other, "taro");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			assertFalse(Lanrinia24App.getInstance().isDojoSelected());
			// the logged-out connection is closed and the app idle (mode 1), as after a LOGOUT on a new connection
			TestHost.waitFor("the connection closed", 5000,
					() -> !Lanrinia24App.getInstance().isConnected() && Lanrinia24App.getInstance().getMode() == 1);
			// "save credentials" was off: the name and password are forgotten
			assertEquals("", Lanrinia24App.getInstance().getLoginName());
		}
	}
}
