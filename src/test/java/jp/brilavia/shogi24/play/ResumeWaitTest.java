package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.games.ChallengeManager;
import jp.brilavia.shogi24.lobby.Lobby;

/** Job (issue 6): the resume-wait countdown in the lobby after the opponent left a game, and resuming it by challenging him. */
@RunWith(RobolectricTestRunner.class)
public class ResumeWaitTest {
	/**
	 * The waiter is released by a rule so the release also runs when an assertion fails partway
	 * through.
	 */
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void theLobbyCountsTheResumeWaitDownOnlyTheOpponentCanBeChallengedAndThatResumesTheGame() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		ProtocolClient other = new ProtocolClient("TOKYO"); // someone else in the lobby
		String otherName = other.loginGuest("4D").getJSONObject("user").getString("u");
		// The second client registers in the same room so the lobby lists a player who is not the
		// suspended game's opponent; the refusal below needs that row.
		other.send("cmd", "REGISTRATION", "room", "F", "wait", "W");
		other.await("REGISTRATION_RESULT", 5000);
		h.opponentLeavesAfterAMoveEach();
		h.clickDialog("ResumeTimerDialogFragment", DialogInterface.BUTTON_POSITIVE); // wait for him
		ChallengeManager wait = Lanrinia24App.getInstance().getGameManager();
		// The countdown only shows in the lobby once the resume wait is scheduled, so the test
		// must not press Back before this.
		TestHost.waitFor("the resume wait", 10000, wait::isTimeoutScheduled);
		// Kept so the resumed game can be checked to bring back exactly this many moves.
		int played = h.page().getController().getGame().moveCount();

		// Back leaves the page for the lobby, where the room button counts the 90-second wait down
		h.play.onBackPressed();
		h.backToLobby();
		TextView notice = h.main.findViewById(R.id.WaitNotice);
		TestHost.waitFor("the countdown", 5000, () -> notice.getVisibility() == View.VISIBLE);
		int first = seconds(notice);
		// The wait's timer advances only with real time and the notice only with the main looper,
		// so both must move before the second read; otherwise the later value can equal the first.
		TestHost.pump(1500); // the wait's own timer ticks in real time
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the notice's next tick
		int later = seconds(notice);
		// The first value is at most the 90-second wait, the later one strictly smaller and still
		// above 80, so only a few seconds passed.
		assertTrue(first + " -> " + later, first <= 90 && later < first && later > 80);

		// during the wait only the suspended game's opponent can be challenged
		h.main.findViewById(R.id.btnPlayersUpdate).performClick();
		Lobby.row(h.main, otherName).performClick();
		TestHost.waitFor("the refusal", 5000, () -> GameSuspendTest.shownMessage(h.main.getSupportFragmentManager(),
				h.main.getString(R.string.HeIsNotTheOpponentForResume)));
		// A refused challenge must not open the challenging dialog.
		assertNull(h.main.getSupportFragmentManager().findFragmentByTag("ChallengingDialogFragment"));

		// challenging him offers the resume; he accepts and the game goes on where it stopped
		PlayHost resumed = h.resumeFromLobby();
		assertEquals(played, resumed.page().getController().getGame().moveCount());
		assertTrue(resumed.page().getController().isPlaying());
		// Resuming must cancel the scheduled resume timeout.
		assertFalse(wait.isTimeoutScheduled());
		other.close();
	}

	/** The seconds in "再開待ち 残り%1$d秒" (R.string.ResumedRemainTime). */
	static int seconds(TextView notice) {
		// Every non-digit is stripped, so the text formatted with 85 parses as 85; a text without
		// digits throws NumberFormatException.
		return Integer.parseInt(notice.getText().toString().replaceAll("\\D", ""));
	}
}
