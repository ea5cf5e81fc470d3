/*
 * Builds a short game, opens the record list from its button, and checks the number of rows and
 * that tapping a row moves the controller to that point of the game.
 */
package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;

/** Job: the move list under the board; a tap on a move shows the board at that move. */
@RunWith(RobolectricTestRunner.class)
public class MoveListTest {
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void tappingAMoveInTheListSeeksTheBoardToIt() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		if (!h.appIsBlack())
			h.opponentMoves("-8384FU");
		h.move(h.mine(7, 7), h.mine(7, 6));
		h.movedToOpponent();
		h.opponentMoves("-3334FU");
		// The count is read after the opponent's reply: 2 moves when the app is black, 3 when it
		// is white and the opponent opened.
		int count = h.page().getController().getGame().moveCount();

		h.play.findViewById(R.id.btn_record_list).performClick();
		// The test waits for the fragment's view as well as the fragment, since the list is found
		// inside that view.
		TestHost.waitFor("the move list", 5000,
				() -> h.childFragments().findFragmentByTag("RecordListFragment") != null
						&& h.childFragments().findFragmentByTag("RecordListFragment").getView() != null);
		ListView list = h.childFragments().findFragmentByTag("RecordListFragment").getView().findViewById(R.id.game_record_moves);
		TestHost.pump(300);
		// three header rows (players, time), then the starting position, then one row per move
		assertEquals(3 + 1 + count, list.getCount());
		// Row 3 is the first row after the headers, the starting position, so it seeks to index 0.
		list.performItemClick(null, 3, 3);
		TestHost.pump(200);
		assertEquals(0, h.page().getController().getCurrentIndex());
		// Row 4 is the first move: the index becomes 1, and the game's last move is then its
		// first.
		list.performItemClick(null, 3 + 1, 3 + 1);
		TestHost.pump(200);
		assertEquals(1, h.page().getController().getCurrentIndex());
		assertSame(h.page().getController().getGame().moveAt(0), h.page().getController().getGame().lastMove());
	}
}
