package jp.brilavia.shogi24.records;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import app.render.GameSummary;
import app.render.KifuDatabase;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.watch.LiveGame;
import stubs.StandIns;

/** Steps the record tests share: finished games from the stand-in, the Record tab, list rows. */
final class Records {
	/**
	 * Holds static helpers only.
	 */
	private Records() {
	}

	/** Two clients play a few moves and resign; returns the game as the stand-in stored it (compact keys). */
	static JSONObject finishedGame(StandIns standIns, String... moves) throws Exception {
		// Closing the game closes both clients once the record is stored.
		try (LiveGame game = LiveGame.start("4D")) {
			for (String move : moves)
				game.move(move);
			game.resign();
			TestHost.waitFor("the finished game", 5000, () -> find(standIns, game.gid) != null);
			return find(standIns, game.gid);
		}
	}

	private static JSONObject find(StandIns standIns, int gid) {
		for (JSONObject g : standIns.store.finished())
			if (g.optInt("id") == gid)
				return g;
		return null;
	}

	/** Saves a finished game as the play page does at the end of a game it played (type 2). */
	static String saveAsPlayed(MainActivity main, JSONObject game) {
		// The saved record's key is built from the dojo and the game id.
		String dgid = GameSummary.formatGameId(game.optString("dojo"), game.optInt("id"));
		KifuDatabase.saveKif(main, dgid, game.toString(), 2, false);
		return dgid;
	}

	/** Record tab, then one of its buttons (watchSavedRecord, watchFavoriteRecord, searchKifu). */
	static void openRecordTab(MainActivity main, int button) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Record");
		// The buttons exist only once the tab's page has been inflated.
		TestHost.waitFor("the record buttons", 5000, () -> main.findViewById(button) != null);
		main.findViewById(button).performClick();
		TestHost.pump(300);
	}

	static Fragment top(MainActivity main) {
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.recordFragment);
		// Null when nothing has been put in the top slot.
		return page.getChildFragmentManager().findFragmentById(R.id.recordFragmentTop);
	}

	static ListView gameList(MainActivity main) {
		return top(main).getView().findViewById(R.id.gameList);
	}

	static View row(ListView list, int position) {
		// Builds a new row view with no recycled view, so it shows the adapter's state at the
		// moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row as the list does. */
	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
		TestHost.pump(300);
	}
}
