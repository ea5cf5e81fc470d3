package jp.brilavia.shogi24.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.render.GameSummary;
import app.render.KifuDatabase;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;

/** The saved-record queries: filters, re-saving, the maximum kept and the favourites cap. */
@RunWith(RobolectricTestRunner.class)
public class KifuDatabaseTest {
	private FragmentActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A maximum of 1000 keeps the trimming from dropping rows in the tests that save only a
		// few records.
		Lanrinia24App.getInstance().putIntPref("MxSr", 1000);
	}

	private static String kif(int id) {
		// A minimal record; the id is repeated in both player names so rows can be told apart.
		return "{\"id\":" + id + ",\"b\":\"black" + id + "\",\"w\":\"white" + id + "\",\"t\":\"15\",\"h\":\"HIRATE\",\"kifu\":[]}";
	}

	private void save(int id, int type, boolean searched) {
		KifuDatabase.saveKif(activity, GameSummary.formatGameId("TOKYO", id), kif(id), type, searched);
	}

	private List<String> ids(int filter) {
		List<String> ids = new ArrayList<>();
		for (Object o : KifuDatabase.loadKifus(activity, filter))
			ids.add(((GameSummary) o).gameId);
		return ids;
	}

	private static String id(int n) {
		return GameSummary.formatGameId("TOKYO", n);
	}

	@Test
	public void eachFilterSelectsItsRowsNewestFirstAndResavingKeepsOneRow() {
		save(1, 1, false); // watched
		save(2, 2, false); // played
		save(3, 0, true); // opened from a search
		// Saved in the order 1, 2, 3, so newest first gives 3, 2, 1.
		assertEquals(List.of(id(3), id(2), id(1)), ids(R.id.all));
		assertEquals(List.of(id(1)), ids(R.id.watch));
		assertEquals(List.of(id(2)), ids(R.id.play));
		assertEquals(List.of(id(3)), ids(R.id.searched));
		assertEquals(List.of(), ids(R.id.favorite));

		// a search opens the played game again (RecordFetchTask passes the stored type): one row,
		// still played, now also searched, starred state and save time kept
		assertTrue(KifuDatabase.setFave(activity, id(2), true));
		// The save time is read before the re-save to check it does not change.
		long time = ((GameSummary) KifuDatabase.loadKifus(activity, R.id.play).get(0)).timestamp;
		KifuDatabase.saveKif(activity, id(2), kif(2), 2, true);
		// Still three rows: saving an existing game id updates its row instead of adding one.
		assertEquals(3, ids(R.id.all).size());
		assertEquals(List.of(id(2)), ids(R.id.play));
		assertEquals(List.of(id(3), id(2)), ids(R.id.searched));
		assertEquals(List.of(id(2)), ids(R.id.favorite));
		// The save time is kept, so a re-save does not move the row to the front.
		assertEquals(time, ((GameSummary) KifuDatabase.loadKifus(activity, R.id.play).get(0)).timestamp);
	}

	@Test
	public void theMaximumKeptDropsTheOldestRecordsButNoFavourite() {
		Lanrinia24App.getInstance().putIntPref("MxSr", 3);
		save(1, 1, false);
		save(2, 1, false);
		save(3, 1, false);
		KifuDatabase.setFave(activity, id(1), true);
		save(4, 1, false);
		// Worked example: maximum 3, four saved, id 1 starred, so the oldest non-favourite (2) is
		// dropped, leaving 4, 3, 1.
		assertEquals(List.of(id(4), id(3), id(1)), ids(R.id.all));
		save(5, 2, false);
		// The next save drops 3; the record's type plays no part in trimming.
		assertEquals(List.of(id(5), id(4), id(1)), ids(R.id.all));
		// the settings page lowers the maximum: only the favourite stays
		KifuDatabase.trimKifus(Lanrinia24App.getInstance(), 1);
		// Favourites are never dropped: 5 and 4 go, and the favourite stays.
		assertEquals(List.of(id(1)), ids(R.id.all));
	}

	@Test
	public void starringKeepsAtMostAHundredFavourites() {
		for (int i = 1; i <= 101; i++)
			save(i, 1, false);
		for (int i = 1; i <= 100; i++)
			assertTrue(KifuDatabase.setFave(activity, id(i), true));
		// setFave returns false both for a row that is already starred and for a game id with no
		// row.
		assertFalse("already a favourite", KifuDatabase.setFave(activity, id(100), true));
		assertFalse("no such record", KifuDatabase.setFave(activity, id(500), true));
		// The 101st star succeeds and unstars the oldest favourite, so the count stays at 100.
		assertTrue(KifuDatabase.setFave(activity, id(101), true));
		List<String> faves = ids(R.id.favorite);
		assertEquals(100, faves.size());
		assertFalse("the oldest favourite was unstarred", faves.contains(id(1)));
		assertTrue(KifuDatabase.setFave(activity, id(101), false));
		// Unstarring returns true and leaves 99.
		assertEquals(99, ids(R.id.favorite).size());
	}

	@Test
	public void aRecordSavedIntoAnOldTableIsKeptWhenTheTableIsRebuilt() {
		// a table of an older form: no type column, so the update fails, and adding the search column
		// fails as it is there: saveKif drops the table and creates it again
		KifuDatabase helper = new KifuDatabase(activity);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("drop table KifTable");
		db.execSQL("create table KifTable (_id integer primary key,gid text,kif text,fave integer,search integer,time integer)");
		// Closed before saveKif, so the altered table is the one it finds.
		helper.close();
		save(1, 1, false);
		assertEquals(List.of(id(1)), ids(R.id.watch));
	}
}
