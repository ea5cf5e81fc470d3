package jp.brilavia.shogi24.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.render.KifuDatabase;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.RecordButtonsFragment;
import jp.brilavia.shogi24.fragments.RecordSearchFragment;
import jp.brilavia.shogi24.watch.LiveGame;
import jp.brilavia.shogi24.watch.WatchLiveGameTest;

@RunWith(RobolectricTestRunner.class)
public class RecordSearchTest {
	/** Record search is premium-only: a logged-in account without premium gets the premium prompt, and no search form. */
	@Test
	public void aUserWithoutPremiumGetsThePremiumPromptInsteadOfTheSearch() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		TestHost.pump(1000); // the premium check of the login
		Records.openRecordTab(main, R.id.searchKifu);
		// The && stops at a missing fragment, so an absent prompt fails the assertion instead of
		// throwing a NullPointerException.
		DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment41");
		assertTrue("premium prompt", prompt != null && prompt.getDialog().isShowing());
		// The buttons fragment stays on top: the click showed the prompt without pushing the
		// search form.
		assertTrue(Records.top(main) instanceof RecordButtonsFragment);
		((android.app.AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The pump lets the dismissal run, and the next check confirms that declining the prompt
		// does not open the form either.
		TestHost.pump(300);
		assertTrue(Records.top(main) instanceof RecordButtonsFragment);
	}

	/** Two accounts play to the end on the game server; the search form is put on the record page as its unit. */
	private static RecordSearchFragment searchForm(MainActivity main) throws Exception {
		((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Record");
		// Pumping after the tab switch lets the record page fragment be created before
		// findFragmentById looks for it.
		TestHost.pump(300);
		Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.recordFragment);
		RecordSearchFragment form = new RecordSearchFragment();
		// A transaction places the form without the searchKifu button, and so without the premium
		// check that stops a non-premium account in the first test; addToBackStack lets a back
		// press pop the form again, as the last test needs.
		page.getChildFragmentManager().beginTransaction().replace(R.id.recordFragmentTop, form).addToBackStack(null).commit();
		TestHost.pump(300);
		return form;
	}

	/**
	 * The accounts log in with their name plus "24" as password, like taro and taro24.
	 */
	private static void playTo_end(String winner, String loser) throws Exception {
		// Try-with-resources closes both clients once the game has ended.
		try (ProtocolClient a = new ProtocolClient("TOKYO"); ProtocolClient b = new ProtocolClient("TOKYO")) {
			a.login(winner, winner + "24");
			b.login(loser, loser + "24");
			// The winner waits in room F and the loser challenges; with HIRATE, LiveGame lets
			// black move first.
			LiveGame game = LiveGame.between(a, winner, b, "HIRATE");
			game.move("7776FU");
			(game.blackName.equals(loser) ? game.black : game.white).send("cmd", "LOSE", "reason", "RESIGN", "time", 1);
			// Waiting for END_GAME keeps the clients open until the server has ended the game.
			a.await("END_GAME", 5000);
		}
	}

	/** Name completion, the date pickers, the search with its list and statistics, and opening one found game. */
	@Test
	public void searchCompletesNamesListsGamesWithStatisticsAndOpensOne() throws Exception {
		TestHost.startStandIns();
		// The three games give hanako two wins and one loss, and kenji the reverse; the statistics
		// and the count of 3 below follow from this.
		playTo_end("hanako", "kenji");
		playTo_end("hanako", "kenji");
		playTo_end("kenji", "hanako");
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		RecordSearchFragment form = searchForm(main);
		View view = form.getView();
		TextView player0 = view.findViewById(R.id.player0), player1 = view.findViewById(R.id.player1);
		// The first player field starts with the logged-in account's name.
		assertEquals("taro", player0.getText().toString());

		// completion: three letters ask the web API for names
		player1.setText("ken");
		ListView names = view.findViewById(R.id.name_list);
		// Completion answers asynchronously, so the test polls until the list is shown with
		// exactly one name.
		TestHost.waitFor("the name list", 5000, () -> names.getVisibility() == View.VISIBLE && names.getCount() == 1);
		names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
		assertEquals("kenji", player1.getText().toString());
		player0.setText("hanako");

		// the since date picker: a pick up to the until date is taken
		view.findViewById(R.id.since).performClick();
		TestHost.pump(300);
		// The picker dialog is a child of the form, found by its tag.
		DialogFragment picker = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("DatePickerFragment");
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DATE, -7);
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// Calendar.MONTH counts from 0, as DatePickerDialog expects; the expected text adds 1, so
		// a date in March (MONTH 2) is formatted with month 3.
		dialog.updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(200);
		// The chosen date is kept as the tag of the since view, in the YyyyMmDd format.
		assertEquals(main.getString(R.string.YyyyMmDd, weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH) + 1,
				weekAgo.get(Calendar.DATE)), view.findViewById(R.id.since).getTag());

		view.findViewById(R.id.btn_search).performClick();
		// The search result replaces the form with a RecordListFragment2 on top of the record
		// page.
		TestHost.waitFor("the search result", 10000, () -> Records.top(main) instanceof jp.brilavia.shogi24.fragments.RecordListFragment2);
		ListView list = Records.gameList(main);
		assertEquals(3, list.getCount());
		View result = Records.top(main).getView();
		// stats0 belongs to the first player, hanako, with 2 wins and 1 loss; stats1 holds kenji's
		// 1 and 2.
		assertEquals(main.getString(R.string.FormatNumWinLoseShort, 2, 1), ((TextView) result.findViewById(R.id.stats0)).getText().toString());
		assertEquals(main.getString(R.string.FormatNumWinLoseShort, 1, 2), ((TextView) result.findViewById(R.id.stats1)).getText().toString());
		assertEquals("hanako", ((TextView) result.findViewById(R.id.player)).getText().toString());
		// Rows of a search result keep their star invisible.
		assertEquals(View.INVISIBLE, Records.row(list, 0).findViewById(R.id.star).getVisibility());

		// opening one fetches the record, keeps it as searched and replays it
		Records.tap(list, 0);
		// The replay opens as a new activity, so the test waits for its intent before starting it.
		TestHost.waitFor("the replay page", 10000, () -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		WatchPageActivity replay = TestHost.startNext(main);
		assertTrue(WatchLiveGameTest.page(replay).isReplay());
		assertEquals("one move and the result", 2, WatchLiveGameTest.page(replay).getController().getGame().getMoveCount());
		// Opening the game stored exactly one record under the searched category.
		assertEquals(1, KifuDatabase.loadKifus(main, R.id.searched).size());
	}

	/**
	 * Scans the fragments beside the form for the first OkDialogFragment, and returns null while
	 * no message is shown.
	 */
	private static OkDialogFragment message(RecordSearchFragment form) {
		for (Fragment f : form.getParentFragmentManager().getFragments())
			if (f instanceof OkDialogFragment)
				return (OkDialogFragment) f;
		return null;
	}

	/** Searches and returns the message shown instead of a list. */
	private static String searchMessage(RecordSearchFragment form) {
		form.getView().findViewById(R.id.btn_search).performClick();
		TestHost.waitFor("the search message", 10000, () -> message(form) != null);
		OkDialogFragment d = message(form);
		String text = d.getArguments().getString("MESSAGE");
		// commitNow removes the dialog at once, so the next searchMessage does not find this old
		// message.
		form.getParentFragmentManager().beginTransaction().remove(d).commitNow();
		return text;
	}

	/** The search parameters reach the web API: an unknown name, a room and a date range without games. */
	@Test
	public void searchParametersNarrowTheSearch() throws Exception {
		TestHost.startStandIns();
		playTo_end("hanako", "kenji");
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		RecordSearchFragment form = searchForm(main);
		View view = form.getView();
		TextView player0 = view.findViewById(R.id.player0);

		player0.setText("nobody");
		// An unknown player name ends in the NoUserFound2 message instead of a list.
		assertEquals(main.getString(R.string.NoUserFound2), searchMessage(form));

		player0.setText("hanako");
		Spinner room = view.findViewById(R.id.whichRoom);
		String[] rooms = main.getResources().getStringArray(R.array.cmd_room_selection);
		// The spinner position is looked up by the room code in cmd_room_selection; the only game
		// was played in room F, so room R finds nothing.
		int r = java.util.Arrays.asList(rooms).indexOf("R");
		room.setSelection(r);
		assertEquals(main.getString(R.string.NoKifuFound), searchMessage(form));

		// Back in room F, only the date range can now exclude the game.
		room.setSelection(java.util.Arrays.asList(rooms).indexOf("F"));
		// until a week ago: the game of today is out of range
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.DATE, -7);
		DatePickerDialog.OnDateSetListener f = form;
		android.widget.DatePicker picker = new android.widget.DatePicker(main);
		picker.setTag(Boolean.FALSE);
		// The form is called directly as the OnDateSetListener with a fresh picker tagged FALSE,
		// so no dialog is opened.
		f.onDateSet(picker, weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DATE));
		assertEquals(main.getString(R.string.NoKifuFound), searchMessage(form));
		// The ternary yields null only for an empty list, so none of the three failed searches
		// saved a searched record.
		assertNull(KifuDatabase.loadKifus(main, R.id.searched).isEmpty() ? null : "saved");
	}

	/** Back from the search form while the search runs: the search ends (here with its error) without a crash. */
	@Test
	public void leavingTheFormWhileASearchRunsEndsItQuietly() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		RecordSearchFragment form = searchForm(main);
		((TextView) form.getView().findViewById(R.id.player0)).setText("nobody");
		// the search is held until the form is gone
		List<Runnable> searches = new ArrayList<>();
		// While overridden, the executor only collects the search task in the list instead of
		// running it.
		ShadowPausedAsyncTask.overrideExecutor(searches::add);
		form.getView().findViewById(R.id.btn_search).performClick();
		// Resetting the executor lets later AsyncTasks run as usual.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The back press pops the form from the back stack that searchForm added it to.
		main.onBackPressed();
		TestHost.pump(200);
		assertFalse(form.isAdded());
		// The held search runs only after the form has been removed.
		searches.get(0).run();
		TestHost.pump(300);
		// After the late search ends, the record page shows the buttons again.
		assertTrue(Records.top(main) instanceof RecordButtonsFragment);
	}
}
