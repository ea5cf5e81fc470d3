/*
 * Plays games on the play page against a second protocol client, which PlayHost logs in as the
 * opponent. One test plays a move each way, then resigns and reads back the saved record. Another
 * checks that leaving a finished game is reported to a watcher, first for the opponent and then
 * for the app. A third checks the two-pawn refusal, a promotion and a drop, and the last lets the
 * app's clock run out. Each test opens with startGame, and every move string is written as if the
 * app played black, then turned to its actual side.
 */
package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.render.GameSummary;
import app.render.KifuDatabase;
import app.render.PieceType;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.lobby.Lobby;

/** Job: play a game on the play page opened by START_GAME, against a second client. */
@RunWith(RobolectricTestRunner.class)
public class PlayGameTest {
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void aTappedMoveReachesTheOpponentTheirReplyIsAppliedAndResigningSavesThePlayedRecord() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		if (!h.appIsBlack())
			h.opponentMoves("-8384FU");
		h.move(h.mine(7, 7), h.mine(7, 6));
		assertTrue(h.movedToOpponent().contains(h.turned("+7776FU")));
		h.opponentMoves("-3334FU");
		int[] sq = h.mine(3, 4);
		// The board index is (row - 1) * 9 + col - 1: a black app's square (3,4) gives 3 * 9 + 2 =
		// 29, and a white app's (7,6) gives 51.
		assertEquals(PieceType.FU, h.page().getController().getGame().pieceTypeAt((sq[1] - 1) * 9 + sq[0] - 1));

		h.play.findViewById(R.id.resign).performClick();
		h.clickDialog("OkCancelDialogFragment2", DialogInterface.BUTTON_POSITIVE);
		JSONObject end = h.opponent.await("END_GAME", 10000);
		assertEquals((h.appIsBlack() ? "BLACK" : "WHITE") + "_LOSE,RESIGN", end.getString("reason"));
		h.dialog("OkDialogFragment4");
		ArrayList<?> played = KifuDatabase.loadKifus(h.play, R.id.play);
		assertEquals(1, played.size());
		// The saved record is keyed by the dojo name together with the game id from START_GAME.
		String dgid = GameSummary.formatGameId(Lanrinia24App.getInstance().getDojoName(), h.start.getInt("gid"));
		JSONObject kif = new JSONObject(GameSummary.expandKeys(KifuDatabase.getKif(h.main, dgid)));
		assertEquals("F", kif.getString("room"));
		// 2 moves for a black app; a white one also holds the opponent's opening 8384FU.
		assertEquals(h.appIsBlack() ? 2 : 3, kif.getJSONArray("kifu").length());
		assertTrue(kif.getJSONArray("kifu").toString().contains(h.turned("+7776FU")));
	}

	@Test
	public void whenTheOpponentLeavesAFinishedGameTheAppLeavesItToo() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		try (ProtocolClient watcher = new ProtocolClient("TOKYO")) {
			watcher.loginGuest("4D");
			watcher.send("cmd", "WATCH", "watch", true, "gid", h.start.getInt("gid"));
			watcher.await("WATCH_RESULT", 5000);
			// The opponent resigns, so the game ends as a win for the app.
			h.opponent.send("cmd", "LOSE", "reason", "RESIGN", "time", 1);
			h.dialog("OkDialogFragment3"); // the app has won
			// a watcher of the game is told who leaves it (BYED)
			h.opponent.send("cmd", "BYE");
			assertEquals(h.opponentName, Lobby.await(watcher, "BYED", 10000).getString("name"));
			// nothing is left to resume, so the app leaves as well
			assertEquals(MainActivity.getCurrentAccount().getName(), Lobby.await(watcher, "BYED", 10000).getString("name"));
			h.play.onBackPressed();
			TestHost.waitFor("the play page to close", 10000, h.play::isFinishing);
		}
	}

	/** The app's user (playing as if black) exchanges pawns on file 2 and takes the pawn with the rook. */
	static void pawnExchange(PlayHost h) throws Exception {
		// A white app lets the opponent spend a first move on file 1, so the sequence below stays
		// the app's turn each time.
		if (!h.appIsBlack())
			h.opponentMoves("-1314FU");
		// Each entry is from-file, from-rank, to-file, to-rank; the last one is the rook taking on
		// 24 the pawn that captured the app's pawn.
		String[] mine = { "2726", "2625", "2524", "2824" };
		String[] theirs = { "-8384FU", "-8485FU", "-2324FU", "-9394FU" };
		for (int i = 0; i < mine.length; i++) {
			int[] from = h.mine(mine[i].charAt(0) - '0', mine[i].charAt(1) - '0');
			int[] to = h.mine(mine[i].charAt(2) - '0', mine[i].charAt(3) - '0');
			h.move(from, to);
			// Only the fourth move (i == 3) is the rook's, giving "+2824HI"; the others are pawn
			// moves.
			assertTrue(h.movedToOpponent().contains(h.turned("+" + mine[i] + (i == 3 ? "HI" : "FU"))));
			h.opponentMoves(theirs[i]);
		}
	}

	@Test
	public void aSecondPawnOnAFileIsRefusedWithTheCodesMessageThenAPromotionAndADropAreSent() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		pawnExchange(h);

		// Slot 0 holds the one pawn taken; dropping it on file 7 would make a second pawn there.
		h.tapStand(0); // the pawn taken
		h.tap(h.mine(7, 5)); // the app's own pawn stands on 77
		assertTrue(h.chatText(), h.chatText().contains(h.play.getString(R.string.TwoFuIsAFoulAnotherMove)));
		// A refused drop opens no confirmation dialog; its message goes to the chat text instead.
		assertNull(h.childFragments().findFragmentByTag("OkCancelDialogFragment20"));

		h.tap(h.mine(2, 4));
		h.tap(h.mine(2, 3));
		h.choosePromotion(true);
		h.clickDialog("OkCancelDialogFragment20", DialogInterface.BUTTON_POSITIVE);
		// RY is the rook promoted; the rook enters 23, which was left empty when the opponent's
		// pawn advanced.
		assertTrue(h.movedToOpponent().contains(h.turned("+2423RY")));
		h.opponentMoves("-9495FU");

		h.tapStand(0);
		h.tap(h.mine(2, 5));
		h.clickDialog("OkCancelDialogFragment20", DialogInterface.BUTTON_POSITIVE);
		assertTrue(h.movedToOpponent().contains(h.turned("+0025FU")));
		// Dropping the one captured pawn on 25 leaves the hand empty.
		assertTrue(h.page().getController().getGame().getHand(h.appIsBlack()).isEmpty());
	}

	@Test
	public void whenTheAppsClockRunsOutItLosesOnTime() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		if (!h.appIsBlack())
			h.opponentMoves("-8384FU");
		// S1: 60 seconds, then 30 seconds a move; then the clock runs out
		org.robolectric.shadows.ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(h.page().getController().isPlaying());
		// Time moves on one second at a time for at most 120 seconds, stopping as soon as the game
		// ends.
		for (int i = 0; i < 120 && h.page().getController().isPlaying(); i++)
			org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(h.page().getController().isPlaying());
		JSONObject end = h.opponent.await("END_GAME", 10000);
		assertEquals((h.appIsBlack() ? "BLACK" : "WHITE") + "_LOSE,TIMEOUT", end.getString("reason"));
	}
}
