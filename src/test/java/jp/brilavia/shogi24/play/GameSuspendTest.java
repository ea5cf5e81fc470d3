package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;

/** Job: suspend a game (room F) and claim a win when the opponent does not come back. */
@RunWith(RobolectricTestRunner.class)
public class GameSuspendTest {
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void theSuspendButtonAsksThenSendsSuspendAndThePageShowsTheSuspendedGame() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		h.play.findViewById(R.id.suspend).performClick();
		h.clickDialog("OkCancelDialogFragment10", DialogInterface.BUTTON_POSITIVE);
		JSONObject end = h.opponent.await("END_GAME", 10000);
		assertEquals((h.appIsBlack() ? "BLACK" : "WHITE") + "_SUSPENDED,BUTTON", end.getString("reason"));
		// END_GAME "..._SUSPENDED,BUTTON": the page tells why and offers the dialog
		TestHost.waitFor("the suspended status", 10000, () -> h.play.getString(R.string.SuspendedBySuspendButton)
				.equals(((android.widget.TextView) h.play.findViewById(R.id.status_text)).getText().toString()));
		h.dialog("EXCLUSIVE_DIALOG");
		assertFalse(h.page().getController().isPlaying());
		assertFalse(h.play.findViewById(R.id.resign).isEnabled());
	}

	@Test
	public void whenTheOpponentLeavesTheSuspendDialogAsksAndAfterTenSecondsAnswersWaitByItself() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		if (!h.appIsBlack())
			h.opponentMoves("-8384FU");
		h.move(h.mine(7, 7), h.mine(7, 6));
		h.movedToOpponent();
		h.opponentMoves("-3334FU");
		h.opponent.send("cmd", "BYE");
		h.dialog("ResumeTimerDialogFragment");
		org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
		TestHost.pump(200);
		assertNull(h.childFragments().findFragmentByTag("ResumeTimerDialogFragment"));
	}

}
