/*
 * Drives the lobby's handling of incoming challenges end to end. A second ProtocolClient logs in
 * and sends CHALLENGE commands to the app's guest, who waits in room F, and each test reads the
 * CHALLENGE_CONFIRMATION the app sends back. The first test answers through the dialog's buttons:
 * decline, decline with a reason, then play. The second expects refusals with no dialog at all,
 * for an unknown time code, a blacklisted name and a rating gap. Both tests call
 * TestHost.startStandIns first and share the helpers below, which read the current account through
 * MainActivity.
 */
package jp.brilavia.shogi24.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ui.BlacklistFragment;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.PlayPageActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncomingChallengeTest {
	static String me() {
		return MainActivity.getCurrentAccount().getName();
	}

	/**
	 * Addresses the challenge to the app's own account by name. Only the time code changes between
	 * calls, so the dialog and the reply depend on that code and on the sender.
	 */
	static void challenge(ProtocolClient from, String time) throws Exception {
		from.send("cmd", "CHALLENGE", "name", me(), "resume", false, "room", "F", "handy", "HIRATE", "time", time);
	}

	/**
	 * Finds the dialog fragment by the tag "currentShowingDialog" and returns its view, so the
	 * test can read its labels and click its buttons directly.
	 */
	static View challengedDialog(MainActivity main) {
		DialogFragment dialog = Lobby.dialog(main, "currentShowingDialog");
		return dialog.getView();
	}

	@Test
	public void aChallengeIsDeclinedDeclinedWithAReasonAndAccepted() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient taro = new ProtocolClient("TOKYO")) {
			taro.login("taro", "taro24");
			MainActivity main = TestHost.loginAsGuest(0);
			// A challenge sent before the guest has joined room F would not meet the waiting state
			// under test, so the test waits for the room code first.
			TestHost.waitFor("the guest waiting in F", 10000, () -> "F".equals(MainActivity.getCurrentAccount().getRoomCode()));

			challenge(taro, "S1");
			View dialog = challengedDialog(main);
			assertTrue(((TextView) dialog.findViewById(R.id.opponentInfo)).getText().toString().contains("taro"));
			assertEquals("早指し", ((TextView) dialog.findViewById(R.id.timeCondition)).getText().toString());
			dialog.findViewById(R.id.challengedDeclineButton).performClick();
			// A plain decline answers with conf false and ngReason DENIAL.
			JSONObject answer = Lobby.await(taro, "CHALLENGE_CONFIRMATION", 10000);
			assertFalse(answer.getBoolean("conf"));
			assertEquals("DENIAL", answer.getString("ngReason"));

			challenge(taro, "15");
			challengedDialog(main).findViewById(R.id.challengedDeclineWithReasonButton).performClick();
			// The reasons open as a separate ItemListDialogFragment, and its AlertDialog items are
			// clicked through the Robolectric shadow.
			AlertDialog reasons = (AlertDialog) Lobby.dialog(main, "ItemListDialogFragment").getDialog();
			shadowOf(reasons).clickOnItem(4); // 手が離せません
			answer = Lobby.await(taro, "CHALLENGE_CONFIRMATION", 10000);
			assertEquals("BUSY", answer.getString("ngReason"));

			// Waiting for the old fragment to go keeps challengedDialog from returning the
			// previous dialog's view for the third challenge.
			TestHost.waitFor("the dialog gone", 5000, () -> main.getSupportFragmentManager().findFragmentByTag("currentShowingDialog") == null);
			challenge(taro, "30");
			challengedDialog(main).findViewById(R.id.challengedPlayButton).performClick();
			// Accepting sends START_GAME to the challenger and then starts PlayPageActivity. The
			// wait polls the next started intent and matches it by class name.
			Lobby.await(taro, "START_GAME", 10000);
			TestHost.waitFor("the play page", 10000, () -> {
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && PlayPageActivity.class.getName().equals(next.getComponent().getClassName());
			});
		}
	}

	@Test
	public void theBlacklistTheRatingGapSettingAndAForeignTimeAreRefusedUnasked() throws Exception {
		TestHost.startStandIns();
		// There are two challengers because hanako is blacklisted partway through. The rating-gap
		// case therefore needs kenji, whose refusal cannot come from the blacklist.
		try (ProtocolClient kenji = new ProtocolClient("TOKYO"); ProtocolClient hanako = new ProtocolClient("TOKYO")) {
			kenji.login("kenji", "kenji24");
			hanako.login("hanako", "hanako24");
			MainActivity main = TestHost.loginAsGuest(0); // 1D: 1550
			TestHost.waitFor("the guest waiting in F", 10000, () -> "F".equals(MainActivity.getCurrentAccount().getRoomCode()));
			Lanrinia24App app = Lanrinia24App.getInstance();

			// a time condition the app does not know
			challenge(hanako, "99");
			// No dialog is shown for an unknown time code, and the refusal arrives as DENIAL
			// straight away.
			assertEquals("DENIAL", Lobby.await(hanako, "CHALLENGE_CONFIRMATION", 10000).getString("ngReason"));

			// blacklisted (as the blacklist screen stores names: lower case)
			BlacklistFragment.loadBlacklist(app); // the app creates its database
			// Inserts straight into the app's Blacklist table once loadBlacklist has created it.
			// An insert made before that call could find no table.
			SQLiteDatabase db = app.openOrCreateDatabase("Shogi24db", 0, null);
			ContentValues row = new ContentValues();
			row.put("name", "hanako");
			db.insert("Blacklist", null, row);
			db.close();
			challenge(hanako, "S1");
			assertEquals("DENIAL", Lobby.await(hanako, "CHALLENGE_CONFIRMATION", 10000).getString("ngReason"));

			// settings: refuse by rating gap (kenji 980 is 570 below; the limit is 400)
			app.putBoolPref("ArBr", true);
			challenge(kenji, "S1");
			assertEquals("DENIAL", Lobby.await(kenji, "CHALLENGE_CONFIRMATION", 10000).getString("ngReason"));
			// Checked once, at the end: none of the three refusals left a challenge dialog open.
			assertTrue(main.getSupportFragmentManager().findFragmentByTag("currentShowingDialog") == null);
		}
	}
}
