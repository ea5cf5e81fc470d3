/*
 * Checks that a meijin-league member sees an extra meijin class in the lobby, where an opponent
 * she already played is listed but disabled. taro and kenji both wait in room M. hanako first
 * plays one game against taro over a raw client, resigns it and logs out. Only then does she log
 * in through the app, so the played list it fetches after login already holds taro.
 */
package jp.brilavia.shogi24.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.Arrays;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.challenge.ChallengeRulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** hanako is in the meijin league (accounts.txt): her lobby has the meijin class, where an opponent already played in room M is greyed out. */
@RunWith(RobolectricTestRunner.class)
public class MeijinLobbyTest {
	@Test
	public void theMeijinClassListsRoomMAndGreysOutAnOpponentAlreadyPlayed() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient taro = ChallengeRulesTest.waiting("taro", "taro24", "M", "W");
				ProtocolClient kenji = ChallengeRulesTest.waiting("kenji", "kenji24", "M", "W")) {
			try (ProtocolClient hanako = new ProtocolClient("TOKYO")) {
				hanako.login("hanako", "hanako24");
				// Each step of the challenge, accept, start, resign sequence waits up to five
				// seconds for its reply, and END_GAME must arrive before logout so the game is
				// recorded.
				hanako.send("cmd", "CHALLENGE", "name", "taro", "room", "M", "time", "15", "handy", "HIRATE");
				taro.await("CHALLENGED", 5000);
				taro.send("cmd", "CHALLENGE_RESPONSE", "resp", true, "ngReason", "OK");
				hanako.await("START_GAME", 5000);
				hanako.send("cmd", "LOSE", "reason", "RESIGN", "time", 1);
				hanako.await("END_GAME", 5000);
				hanako.send("cmd", "LOGOUT");
			}

			MainActivity main = TestHost.loginWithAccount("hanako", "hanako24", false);
			Lobby.settle(main);
			Spinner classes = main.findViewById(R.id.playersClass);
			// The spinner's count equals the length of the meijin array, which shows the longer
			// class list was chosen for this account.
			assertEquals(main.getResources().getStringArray(R.array.players_classes_with_meijin).length, classes.getCount());
			// the opponents already played come from meijin_played_url
			Lanrinia24App app = Lanrinia24App.getInstance();
			// The played list is filled in the background after login, so greying can only be
			// checked once it contains taro.
			TestHost.waitFor("the opponents played", 10000, () -> Arrays.asList(app.getSavedList(app.getLoginName())).contains("taro"));
			Lobby.pickClass(main, 4, "taro"); // MEIJIN: the players in room M
			assertFalse("taro, already played, cannot be challenged", Lobby.row(main, "taro").isEnabled());
			// kenji is waiting in room M but was never played, so his row stays enabled.
			assertTrue(Lobby.row(main, "kenji").isEnabled());
		}
	}
}
