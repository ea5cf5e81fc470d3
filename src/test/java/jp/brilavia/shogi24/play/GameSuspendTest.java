package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.games.ChallengeManager;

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
		// The side in the reason is the app's own, since the app pressed the button.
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
		h.opponentLeavesAfterAMoveEach();
		// One second past the ten after which the dialog answers wait by itself.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
		TestHost.pump(200);
		// The dialog is gone after answering by itself.
		assertNull(h.childFragments().findFragmentByTag("ResumeTimerDialogFragment"));
	}

	@Test
	public void whenTheOpponentDoesNotComeBackInTheResumeWaitTheUserClaimsTheWinAndTheServerJudgesIt() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		h.opponentLeavesAfterAMoveEach();
		h.clickDialog("ResumeTimerDialogFragment", DialogInterface.BUTTON_POSITIVE); // wait for the opponent
		// BYE -> REGI_RESUMED_BICCRI with no earlier drop -> registration "R!" -> the 90-second resume wait
		ChallengeManager wait = Lanrinia24App.getInstance().getGameManager();
		TestHost.waitFor("the resume wait", 10000, wait::isTimeoutScheduled);
		// The 2-second tolerance allows for seconds already counted down before the check.
		assertEquals(90, wait.getWaitSeconds(), 2);
		assertNull(h.play.getSupportFragmentManager().findFragmentByTag("VictoryDialogFragment"));
		// the opponent stays away: skip 85 of the 90 seconds, the last ones run out on the app's own timer
		java.lang.reflect.Field left = ChallengeManager.class.getDeclaredField("waitSeconds");
		left.setAccessible(true);
		left.set(wait, 5);
		// the app goes back to the lounge, sends VICTORY HORYU and asks the user to claim the win
		TestHost.waitFor("the victory dialog", 15000, () -> {
			Fragment f = h.play.getSupportFragmentManager().findFragmentByTag("VictoryDialogFragment");
			return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
		});
		TestHost.pump(300); // the HORYU reply
		Dialog victory = ((DialogFragment) h.play.getSupportFragmentManager().findFragmentByTag("VictoryDialogFragment")).getDialog();
		victory.findViewById(R.id.yes_button).performClick();
		// VICTORY I_WIN: the server ends the suspended game as won by the app (judged), the app says so
		TestHost.waitFor("the judged result", 10000, () -> shownMessage(h.play.getSupportFragmentManager(), h.play.getString(R.string.VictoryJudgeSucceeded)));
		assertNull(h.play.getSupportFragmentManager().findFragmentByTag("VictoryDialogFragment"));
		JSONObject game = h.standIns.store.finished().get(0);
		assertEquals(h.start.getInt("gid"), game.getInt("id"));
		assertEquals(h.appIsBlack() ? "B" : "W", game.getString("rt"));
		assertEquals("J", game.getString("rr"));
	}

	@Test
	public void whenTheResumedOpponentLeavesAgainTheWinCanBeClaimedAtOnceAndNoGameEndsIt() throws Exception {
		PlayHost first = PlayHost.startGame(0, "F");
		first.opponentLeavesAfterAMoveEach();
		first.clickDialog("ResumeTimerDialogFragment", DialogInterface.BUTTON_POSITIVE);
		TestHost.waitFor("the resume wait", 10000, Lanrinia24App.getInstance().getGameManager()::isTimeoutScheduled);
		// Leaving the play page during the wait; the app closes it, and backToLobby waits for
		// that.
		first.play.onBackPressed();
		first.backToLobby();
		PlayHost h = first.resumeFromLobby();
		// he leaves a second time; the user waits again: BYE -> REGI_RESUMED_BICCRI while the game of the first
		// wait is still held, so no second wait: the page offers the claim at once
		h.opponent.send("cmd", "BYE");
		h.clickDialog("ResumeTimerDialogFragment", DialogInterface.BUTTON_POSITIVE);
		Dialog victory = h.dialog("VictoryDialogFragment");
		assertEquals(h.play.getString(R.string.OpponentDownCountIs2), ((TextView) victory.findViewById(R.id.reason)).getText().toString());
		// No second 90-second wait is scheduled, since the claim is offered at once.
		assertFalse(Lanrinia24App.getInstance().getGameManager().isTimeoutScheduled());
		assertFalse(h.play.findViewById(R.id.draw).isEnabled());
		TestHost.pump(300); // the HORYU reply
		victory.findViewById(R.id.no_button).performClick();
		// VICTORY NO_GAME: the server drops the game without a result
		TestHost.waitFor("the no-game result", 10000, () -> shownMessage(h.childFragments(), h.play.getString(R.string.NoGameJudgeSucceeded)));
		JSONObject game = h.standIns.store.finished().get(0);
		assertEquals(h.start.getInt("gid"), game.getInt("id"));
		// "N" as the result means the game was dropped without a winner.
		assertEquals("N", game.getString("rt"));
	}

	/** Whether a plain message dialog (OkDialogFragment.showMessage) with this text is in the manager. */
	static boolean shownMessage(FragmentManager fm, String text) {
		// Only dialog fragments with arguments are compared, and a manager with no such dialog
		// gives false.
		for (Fragment f : fm.getFragments())
			if (f instanceof DialogFragment && f.getArguments() != null && text.equals(f.getArguments().getString("MESSAGE")))
				return true;
		return false;
	}
}
