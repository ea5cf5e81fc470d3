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

import app.render.KifuDatabase;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;

/** Job: a draw (jishogi) offered with the page's button and answered in the page's dialogs; an agreed draw is counted and saved. */
@RunWith(RobolectricTestRunner.class)
public class GameDrawTest {
	/**
	 * Runs after every test, passed or failed, so the app's network thread and resume timers are
	 * released before the next test.
	 */
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void theUserWithdrawsAnOfferThenHisOfferIsDeclinedThenTheOpponentsOfferIsAcceptedAndTheGameIsDrawn() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		View draw = h.play.findViewById(R.id.draw);
		assertTrue(draw.isEnabled());
		draw.performClick();
		// Confirms the first offer; the opponent then sees DRAWED and the page shows the proposal
		// with only a Cancel button.
		h.clickDialog("OkCancelDialogFragment5", DialogInterface.BUTTON_POSITIVE);
		h.opponent.await("DRAWED", 10000);
		h.clickDialog("EXCLUSIVE_DIALOG", DialogInterface.BUTTON_POSITIVE); // its only button: Cancel
		h.opponent.await("DRAW_CANCELED", 10000);
		// DRAW_CONFIRMATION CANCEL: the app says the offer is off (the "cancelling" progress it closes is not
		// checked: on 127.0.0.1 the reply can be handled before the progress, shown after DRAW_CANCEL is sent, is added)
		TestHost.waitFor("the withdrawal", 10000, () -> GameSuspendTest.shownMessage(h.play.getSupportFragmentManager(),
				h.play.getString(R.string.AlertChallengeCanceledMessage)));
		assertTrue(h.page().getController().isPlaying());

		draw.performClick();
		h.clickDialog("OkCancelDialogFragment5", DialogInterface.BUTTON_POSITIVE); // DoYouProposeDraw
		// The offer names the game started by START_GAME.
		assertEquals(h.start.getInt("gid"), h.opponent.await("DRAWED", 10000).getInt("gid"));
		h.dialog("EXCLUSIVE_DIALOG"); // ProposingDraw, with its cancel button

		h.opponent.send("cmd", "DRAW_RESPONSE", "resp", false, "ngReason", "DENIAL");
		// DRAW_CONFIRMATION conf=false: the proposal closes, the page tells the opponent plays on
		h.dialog("OkDialogFragment9");
		// The refusal closes the ProposingDraw dialog, but the game goes on.
		assertNull(h.childFragments().findFragmentByTag("EXCLUSIVE_DIALOG"));
		assertTrue(h.page().getController().isPlaying());
		h.clickDialog("OkDialogFragment9", DialogInterface.BUTTON_POSITIVE);

		h.opponent.send("cmd", "DRAW", "gid", h.start.getInt("gid"));
		// The opponent's offer arrives while the app is still playing, so the page asks and the
		// positive button accepts.
		h.clickDialog("EXCLUSIVE_DIALOG", DialogInterface.BUTTON_POSITIVE); // Drawed: accept
		assertTrue(h.opponent.await("DRAW_CONFIRMATION", 10000).getBoolean("conf"));
		// Gives the app time to apply the confirmation before its result is read.
		TestHost.pump(200);
		// "D" is the result the game holds after an agreed draw.
		assertEquals("D", h.page().getController().getGame().getResultColor());
		assertFalse(h.page().getController().isPlaying());
		assertFalse(draw.isEnabled());
		assertFalse(h.play.findViewById(R.id.resign).isEnabled());
		// the agreed draw is saved as played, shows in my page's draws of today and uses one of the guest's games
		assertEquals(1, KifuDatabase.loadKifus(h.play, R.id.play).size());
		h.main.refreshMyPage();
		assertEquals("1", ((TextView) h.main.findViewById(R.id.todayDrawCount)).getText().toString());
		assertEquals(1, Lanrinia24App.getInstance().getGuestGamesToday());
	}

	@Test
	public void theFourthRepetitionEndsTheGameAsSennichiteAndThePageProposesTheDrawByItself() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		// kings step out and back: the starting position stands for the fourth time after 12 moves
		for (int i = 0; i < 3; i++) {
			// When the app plays white, the opponent moves first, so each round starts with his
			// king step. Each round is still four moves and ends back on the starting squares.
			if (!h.appIsBlack())
				h.opponentMoves("-5152OU");
			h.move(h.mine(5, 9), h.mine(5, 8));
			h.movedToOpponent();
			if (h.appIsBlack())
				h.opponentMoves("-5152OU");
			else
				h.opponentMoves("-5251OU");
			h.move(h.mine(5, 8), h.mine(5, 9));
			h.movedToOpponent();
			if (h.appIsBlack())
				h.opponentMoves("-5251OU");
		}
		// the app found it: FORCE_DRAW to the server, and the automatic proposal (dialog 30) on the page
		assertTrue(h.opponent.await("FORCE_DRAWED", 10000) != null);
		assertEquals("DRAW,SENNICHI_TE", h.opponent.await("END_GAME", 10000).getString("reason"));
		android.app.Dialog proposal = h.dialog("EXCLUSIVE_DIALOG");
		assertTrue(((android.widget.TextView) proposal.findViewById(android.R.id.message)).getText().toString()
				.startsWith(h.play.getString(R.string.Sennichite)));
		h.dialog("OkDialogFragment16"); // DrawAndGreeting after END_GAME
		assertFalse(h.page().getController().isPlaying());
	}
}
