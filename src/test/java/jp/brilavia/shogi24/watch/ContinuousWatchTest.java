package jp.brilavia.shogi24.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.fragments.GameFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinuousWatchTest {
	/**
	 * With continuous watching on, the end of the watched game brings the auto-tour countdown, which
	 * finds the next game in the same class and watches it, the board turned for the new player.
	 */
	@Test
	public void atTheEndOfAGameTheNextGameIsWatched() throws Exception {
		TestHost.startStandIns();
		try (LiveGame first = LiveGame.start("4D")) {
			first.move("7776FU");
			MainActivity main = TestHost.loginAsGuest(0);
			// Turns continuous watching on.
			Lanrinia24App.getInstance().putBoolPref("AtWt", true);
			WatchPageActivity watch = WatchLiveGameTest.watchFromLobby(main, first, first.whiteName);
			GameFragment page = WatchLiveGameTest.page(watch);
			// The board turns only when the watched player is white.
			assertTrue("watching white turns the board", page.getGameView().isFlipped());

			// the next game: its black player is the first one playing in the server's list
			try (LiveGame next = LiveGame.start("4D", "KYO")) {
				first.resign();
				TestHost.waitFor("the auto-tour countdown", 5000,
						() -> page.getChildFragmentManager().findFragmentByTag("ContinuousWatchFragment") != null);
				// Moves the main looper's clock on by 5.2 s for the countdown.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
				TestHost.waitFor("the next game", 10000, () -> page.getGameId() == next.gid);
				assertEquals(next.blackName, watch.getIntent().getStringExtra("watched_player"));
				assertFalse("watching black after the switch: the board is not turned", page.getGameView().isFlipped());

				// In this handicap game white moves first, so this is white's first move.
				next.move("5142OU");
				TestHost.waitFor("a move of the next game", 5000, () -> page.getController().getGame().getMoveCount() == 1);
			}
		}
	}
}
