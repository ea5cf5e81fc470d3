package jp.brilavia.shogi24.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.render.KifuDatabase;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.fragments.GameFragment;
import jp.brilavia.shogi24.watch.LiveGame;
import jp.brilavia.shogi24.watch.WatchLiveGameTest;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SavedRecordsTest {
	private static String name(ListView list, int position, int id) {
		// Each call builds a fresh row view from the adapter; String.valueOf turns a null text
		// into "null" instead of throwing.
		return String.valueOf(((TextView) Records.row(list, position).findViewById(id)).getText());
	}

	/** A watched game and a played game in the saved records: the filters, the count and the star. */
	@Test
	public void savedGamesAreListedByFilterAndStarred() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		JSONObject played = Records.finishedGame(standIns, "7776FU", "3334FU");
		MainActivity main = TestHost.loginAsGuest(0);
		// The played game is saved before the watched game ends, so it is the older of the two
		// records.
		Records.saveAsPlayed(main, played);
		try (LiveGame game = LiveGame.start("4D")) {
			game.move("2726FU");
			WatchPageActivity watch = WatchLiveGameTest.watchFromLobby(main, game);
			GameFragment page = WatchLiveGameTest.page(watch);
			game.resign();
			// A result color appears only after the page has received the end of the game.
			TestHost.waitFor("the end of the watched game", 5000, () -> page.getController().getGame().getResultColor() != null);
			watch.onBackPressed();
			// Answering the leave dialog positively keeps the watched game, which makes it the
			// second saved record below.
			WatchLiveGameTest.clickDialog(page, "OkCancelDialogFragment1", DialogInterface.BUTTON_POSITIVE);
			assertTrue(watch.isFinishing());

			Records.openRecordTab(main, R.id.watchSavedRecord);
			ListView list = Records.gameList(main);
			TextView count = Records.top(main).getView().findViewById(R.id.matchCount);
			assertEquals(2, list.getCount());
			assertEquals(main.getString(R.string.MatchCount, 2), count.getText().toString());
			// The watched game ended last, and its row comes first.
			assertEquals("newest first", game.blackName, name(list, 0, R.id.blackName));

			main.findViewById(R.id.watch).performClick();
			assertEquals(1, list.getCount());
			assertEquals(game.blackName, name(list, 0, R.id.blackName));
			main.findViewById(R.id.play).performClick();
			assertEquals(1, list.getCount());
			assertEquals(played.getString("b"), name(list, 0, R.id.blackName));
			main.findViewById(R.id.searched).performClick();
			// No game was opened from a search, so the searched filter is empty; the favorites
			// stay empty until a star is set.
			assertEquals(0, list.getCount());
			main.findViewById(R.id.favorite).performClick();
			assertEquals(0, list.getCount());
			// The count label follows the active filter, here the empty favorites.
			assertEquals(main.getString(R.string.MatchCount, 0), count.getText().toString());

			// the star of the played game
			main.findViewById(R.id.play).performClick();
			// The row is built anew after the play filter, so its star shows the stored state, not
			// yet a favorite.
			CompoundButton star = Records.row(list, 0).findViewById(R.id.star);
			assertFalse(star.isChecked());
			star.performClick();
			// The pump lets the star click take effect before the favorites filter is applied.
			TestHost.pump(200);
			main.findViewById(R.id.favorite).performClick();
			assertEquals(1, list.getCount());
			assertEquals(played.getString("b"), name(list, 0, R.id.blackName));
			assertTrue(((CompoundButton) Records.row(list, 0).findViewById(R.id.star)).isChecked());
			assertEquals(1, KifuDatabase.loadKifus(main, R.id.favorite).size());
		}
	}

	/** A saved record opens in replay: step back and forward, jump through the move list, the star. */
	@Test
	public void aSavedRecordReplaysStepByStepAndFromTheMoveList() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		JSONObject played = Records.finishedGame(standIns, "7776FU", "3334FU", "2726FU");
		MainActivity main = TestHost.loginAsGuest(0);
		Records.saveAsPlayed(main, played);
		Records.openRecordTab(main, R.id.watchSavedRecord);
		Records.tap(Records.gameList(main), 0);
		WatchPageActivity replay = TestHost.startNext(main);
		GameFragment page = WatchLiveGameTest.page(replay);
		assertTrue(page.isReplay());
		// getMoveCount counts the three moves plus the result as 4.
		assertEquals("three moves and the result", 4, page.getController().getGame().getMoveCount());
		assertEquals("a replay starts at the first position", 0, page.getController().getCurrentIndex());

		replay.findViewById(R.id.next_move).performClick();
		replay.findViewById(R.id.next_move).performClick();
		TestHost.pump(200);
		// Two steps forward from the first position give index 2; one step back gives 1.
		assertEquals(2, page.getController().getCurrentIndex());
		replay.findViewById(R.id.prev_move).performClick();
		TestHost.pump(200);
		assertEquals(1, page.getController().getCurrentIndex());

		replay.findViewById(R.id.btn_record_list).performClick();
		TestHost.pump(300);
		ListView moves = replay.findViewById(R.id.game_record_moves);
		// Tapping adapter position 6 of the move list moves the replay to index 3, as the next
		// assertion checks.
		moves.performItemClick(moves.getAdapter().getView(3 + 3, null, moves), 3 + 3, 0);
		TestHost.pump(200);
		assertEquals(3, page.getController().getCurrentIndex());

		CompoundButton star = replay.findViewById(R.id.star);
		assertFalse(star.isChecked());
		star.performClick();
		// Each star click toggles the record in the favorites: one click adds it, the second
		// removes it.
		assertEquals(1, KifuDatabase.loadKifus(replay, R.id.favorite).size());
		star.performClick();
		assertEquals(0, KifuDatabase.loadKifus(replay, R.id.favorite).size());
	}
}
