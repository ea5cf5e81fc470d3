/*
 * A guest challenges taro, who waits in room F with wait 15, cancels from the waiting dialog and
 * challenges again. Once taro accepts, the test expects the play page to be started with the
 * START_GAME message.
 */
package jp.brilavia.shogi24.challenge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.PlayPageActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
	@Test
	public void aGuestChallengesCancelsChallengesAgainAndTheAcceptedGameOpens() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient taro = ChallengeRulesTest.waiting("taro", "taro24", "F", "15")) {

			MainActivity main = TestHost.loginAsGuest(0);
			Lobby.settle(main);
			Lobby.pickClass(main, 3, "taro");
			Lobby.challenge(main, "taro");
			JSONObject challenged = Lobby.await(taro, "CHALLENGED", 10000);
			assertEquals("15", challenged.getString("timeCondition")); // the time-control dialog starts on the opponent's wait
			assertEquals("HIRATE", challenged.getString("handy"));

			// waiting: cancel
			ProgressDialog waiting = (ProgressDialog) Lobby.dialog(main, "currentShowingDialog").getDialog();
			// The neutral button of the waiting dialog withdraws the challenge, which taro
			// receives as CHALLENGE_CANCELED.
			waiting.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			Lobby.await(taro, "CHALLENGE_CANCELED", 10000);
			Lobby.waitForMessage(main, main.getString(jp.brilavia.shogi24.R.string.AlertChallengeCanceledMessage));

			// again, and taro accepts
			Lobby.challenge(main, "taro");
			Lobby.await(taro, "CHALLENGED", 10000);
			// Accepts as a new game rather than a resumed one.
			taro.send("cmd", "CHALLENGE_RESPONSE", "resume", false, "resp", true, "ngReason", "OK");
			TestHost.waitFor("the play page", 10000, () -> {
				// peek leaves the intent queued for getNextStartedActivity below.
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && PlayPageActivity.class.getName().equals(next.getComponent().getClassName());
			});
			Intent play = shadowOf(main).getNextStartedActivity();
			// The extra is JSON text, parsed here so its cmd can be checked.
			assertEquals("START_GAME", new JSONObject(play.getStringExtra("START_GAME")).getString("cmd"));
		}
	}
}
