package jp.brilavia.shogi24.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.fragments.GameFragment;
import jp.brilavia.shogi24.lobby.Lobby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchLiveGameTest {
	/** Lobby -> tap a player in a game -> the watch page opens with the moves played so far. */
	public static WatchPageActivity watchFromLobby(LiveGame game) throws Exception {
		return watchFromLobby(TestHost.loginAsGuest(0), game);
	}

	public static WatchPageActivity watchFromLobby(MainActivity main, LiveGame game) throws Exception {
		// This overload always taps the black player's row.
		return watchFromLobby(main, game, game.blackName);
	}

	/** From the lobby, taps this player of the game. */
	public static WatchPageActivity watchFromLobby(MainActivity main, LiveGame game, String player) throws Exception {
		return watchPage(main, game, player).get();
	}

	/** As watchFromLobby, keeping the watch page's controller (for its lifecycle). */
	public static org.robolectric.android.controller.ActivityController<WatchPageActivity> watchPage(MainActivity main, LiveGame game,
			String player) throws Exception {
		// "challengeable only" is on after login: the user turns it off to see the players in games
		android.widget.ToggleButton show = main.findViewById(R.id.playersShow);
		// The toggle flips on each click, so it is clicked only while on. Clicking it when it is
		// already off would turn the filter back on and hide the players.
		if (show.isChecked())
			show.performClick();
		assertTrue(Lobby.row(main, player).performClick());
		// Robolectric only records the started intent. peek leaves it in place so the intent can
		// be read below.
		TestHost.waitFor("the watch page to be asked for", 10000,
				() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent that peek saw. The watch page is then built from
		// it, because Robolectric does not launch it by itself.
		return org.robolectric.Robolectric.buildActivity(WatchPageActivity.class,
				org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
	}

	public static GameFragment page(WatchPageActivity activity) {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.game_view_fragment);
		return (GameFragment) f;
	}

	@Test
	public void tappingAPlayerInAGameOpensTheWatchPageWithTheMovesSoFar() throws Exception {
		TestHost.startStandIns();
		try (LiveGame game = LiveGame.start("4D")) {
			game.move("7776FU");
			game.move("3334FU");
			WatchPageActivity watch = watchFromLobby(game);
			GameFragment page = page(watch);
			assertEquals(game.gid, page.getGameId());
			// Both moves were played before the page opened, so they must come with the watch
			// result, not as live moves.
			assertEquals(2, page.getController().getGame().getMoveCount());
			// The player is told the watcher count, and this page is the only watcher.
			JSONObject num = game.black.await("WATCH_NUM", 5000);
			assertEquals(1, num.getInt("num"));
		}
	}

	public static String text(android.app.Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	public static void clickDialog(GameFragment page, String tag, int which) {
		// The dialog is added asynchronously to the page's child fragment manager, so the test
		// waits for its tag first.
		TestHost.waitFor("dialog " + tag, 5000, () -> page.getChildFragmentManager().findFragmentByTag(tag) != null);
		androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
		((android.app.AlertDialog) d.getDialog()).getButton(which).performClick();
		// This lets the click's handler run before the caller checks what followed.
		TestHost.pump(300);
	}

	/** The watch page follows the game: moves, watchers and their chat, the end, a player leaving, Back. */
	@Test
	public void theWatchPageFollowsMovesWatchersChatTheEndAndALeavingPlayer() throws Exception {
		TestHost.startStandIns();
		try (LiveGame game = LiveGame.start("4D"); ProtocolClient other = new ProtocolClient("TOKYO")) {
			game.move("7776FU");
			// The server gives each guest a fresh name, so the name is read back from the login
			// reply.
			String otherName = other.loginGuest("1D").getJSONObject("user").getString("u");
			// This watcher joins before the app, so the count reaches 2 only once the app watches
			// too.
			other.send("cmd", "WATCH", "watch", true, "gid", game.gid);
			other.await("WATCH_RESULT", 5000);

			WatchPageActivity watch = watchFromLobby(TestHost.loginWithAccount("taro", "taro24", false), game);
			GameFragment page = page(watch);

			game.move("3334FU");
			TestHost.waitFor("the second move", 5000, () -> page.getController().getGame().getMoveCount() == 2);

			// watcher count and names (REQ_WATCH_NAMES from the page)
			TestHost.waitFor("two watchers", 5000, () -> text(watch, R.id.watchers_count).equals("2")
					&& text(watch, R.id.watchers).contains(otherName) && text(watch, R.id.watchers).contains("taro"));

			// chat among watchers, both ways
			other.send("cmd", "MESSAGE", "gid", game.gid, "message", "hello");
			TestHost.waitFor("the other watcher's chat", 5000, () -> text(watch, R.id.chat_text).contains(otherName + ": hello"));
			// The listener is a declared field read by reflection. Renaming the field makes
			// getDeclaredField throw NoSuchFieldException.
			java.lang.reflect.Field ruffle = jp.brilavia.shogi24.games.RuffleScrollView.class.getDeclaredField("ruffleListener");
			ruffle.setAccessible(true);
			((app.render.GameCallback) ruffle.get(watch.findViewById(R.id.chat_window))).onRuffle();
			TestHost.pump(300);
			((TextView) watch.findViewById(R.id.edit_chat)).setText("hi all");
			watch.findViewById(R.id.btn_enter).performClick();
			JSONObject chat = other.await("MESSAGED", 5000);
			assertEquals("taro", chat.getString("name"));
			assertEquals("hi all", chat.getString("message"));
			// while the game is played the players are not shown what the watchers say
			assertThrows(AssertionError.class, () -> game.black.await("MESSAGED", 300));

			// Back asks first; Cancel stays
			watch.onBackPressed();
			// BUTTON_NEGATIVE is Cancel.
			clickDialog(page, "OkCancelDialogFragment1", android.content.DialogInterface.BUTTON_NEGATIVE);
			assertTrue(!watch.isFinishing());

			// the end of the game, then the loser leaves; the open move list ends with the result
			watch.findViewById(R.id.btn_record_list).performClick();
			TestHost.pump(300);
			game.resign();
			TestHost.waitFor("the end of the game", 5000, () -> page.getController().getGame().getResultColor() != null);
			assertEquals("W", page.getController().getGame().getResultColor());
			android.widget.ListView moves = watch.findViewById(R.id.game_record_moves);
			TestHost.pump(300);
			// That makes 7 rows, and the result is the last one, at index 6.
			assertEquals(3 + 1 + 2 + 1, moves.getCount());
			assertEquals(watch.getString(R.string.WhiteNWin), ((TextView) moves.getAdapter().getView(6, null, moves)).getText().toString());
			watch.findViewById(R.id.btn_record_list).performClick(); // closed again
			(game.black).send("cmd", "BYE");
			String left = watch.getString(R.string.SanLeftOnThisGame);
			TestHost.waitFor("the leave notice", 5000, () -> text(watch, R.id.chat_text).contains(game.blackName + left));

			// the finished game is in the saved records as watched
			java.util.List<?> watched = app.render.KifuDatabase.loadKifus(watch, R.id.watch);
			assertEquals(1, watched.size());
			assertEquals(app.render.GameSummary.formatGameId(Lanrinia24App.getInstance().getDojoName(), game.gid),
					((app.render.GameSummary) watched.get(0)).gameId);

			// Back, OK: the page closes
			watch.onBackPressed();
			clickDialog(page, "OkCancelDialogFragment1", android.content.DialogInterface.BUTTON_POSITIVE);
			assertTrue(watch.isFinishing());
		}
	}

	/** The connection drops while watching: the app connects again, resumes the session and the moves keep coming. */
	@Test
	public void watchingGoesOnAfterTheConnectionDrops() throws Exception {
		stubs.StandIns standIns = TestHost.startStandIns();
		try (LiveGame game = LiveGame.start("4D")) {
			game.move("7776FU");
			WatchPageActivity watch = watchFromLobby(TestHost.loginWithAccount("taro", "taro24", false), game);
			GameFragment page = page(watch);

			// With forget false the server keeps the session, so the client's RECONNECT resumes
			// it.
			assertTrue(standIns.gameServer.drop("taro", false));
			// This gives the client time to notice the drop and reconnect before the next move is
			// sent.
			TestHost.pump(1500);
			game.move("3334FU");
			TestHost.waitFor("a move after the resumed connection", 10000, () -> page.getController().getGame().getMoveCount() == 2);

			assertTrue(!watch.isFinishing());
		}
	}

	/** The server forgot the session while watching: the app logs in again and watches the same game again. */
	@Test
	public void watchingGoesOnAfterTheServerForgetsTheSession() throws Exception {
		stubs.StandIns standIns = TestHost.startStandIns();
		try (LiveGame game = LiveGame.start("4D")) {
			game.move("7776FU");
			org.robolectric.android.controller.ActivityController<WatchPageActivity> controller =
					watchPage(TestHost.loginWithAccount("taro", "taro24", false), game, game.blackName);
			WatchPageActivity watch = controller.get();
			GameFragment page = page(watch);
			assertEquals(1, game.black.await("WATCH_NUM", 5000).getInt("num"));

			assertTrue(standIns.gameServer.drop("taro", true)); // RECONNECT gets "CONNECT OK": log in again
			// Forgetting the session also drops its watch, so the player sees 0 until the app logs
			// in and watches again.
			assertEquals(0, game.black.await("WATCH_NUM", 5000).getInt("num"));
			watchers(game, 1, "the WATCH sent again after the login");
			game.move("3334FU");
			TestHost.waitFor("a move after the login again", 10000, () -> page.getController().getGame().getMoveCount() == 2);

			// Back, OK: leaving the page stops watching, as before the login again
			watch.onBackPressed();
			clickDialog(page, "OkCancelDialogFragment1", android.content.DialogInterface.BUTTON_POSITIVE);
			assertTrue(watch.isFinishing());
			// finish() alone does not run the lifecycle in Robolectric, so the page is destroyed
			// through the controller.
			controller.pause().stop().destroy();
			watchers(game, 0, "the stop-watching command");
		}
	}

	/** Runs the app until a player of the game is told this watcher count. */
	static void watchers(LiveGame game, int num, String what) {
		// Polls with 1 ms waits. A timeout (AssertionError) or any other failure counts as "not
		// yet" until the count matches or 10 s pass.
		TestHost.waitFor(what, 10000, () -> {
			try {
				return game.black.await("WATCH_NUM", 1).getInt("num") == num;
			} catch (AssertionError | Exception none) {
				return false;
			}
		});
	}
}
