package jp.brilavia.shogi24.lobby;

import static jp.brilavia.shogi24.lobby.Lobby.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	@Test
	public void theLobbyListsTheChosenClassFiltersChallengeableAndRefreshes() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient taro = new ProtocolClient("TOKYO"); ProtocolClient kenji = new ProtocolClient("TOKYO");
				ProtocolClient lounger = new ProtocolClient("TOKYO")) {
			taro.login("taro", "taro24");
			// taro waits in room F with S1, which his row's stats line later shows as the free
			// room with fast play.
			taro.send("cmd", "REGISTRATION", "room", "F", "wait", "S1");
			taro.await("REGISTRATION_RESULT", 5000);
			kenji.login("kenji", "kenji24");
			kenji.send("cmd", "REGISTRATION", "room", "F", "wait", "W");
			kenji.await("REGISTRATION_RESULT", 5000);
			// The lounger's name is made up by the server, so it is read from the login reply; the
			// list is searched for it later.
			String loungerName = lounger.loginGuest("5D").getJSONObject("user").getString("u");

			MainActivity main = TestHost.loginAsGuest(0);
			Lobby.settle(main);
			ListView players = main.findViewById(android.R.id.list);
			Lobby.pickClass(main, 3, "taro"); // DAN, the guest's own (1D)
			// a guest starts with "challengeable only": the lounger (room L) and the guest himself are left out
			ToggleButton challengeable = main.findViewById(R.id.playersShow);
			assertTrue(challengeable.isChecked());
			// Only taro is left in the dan class once the filter drops the lounger and the guest,
			// so the size is exactly 1.
			assertEquals(names(players).toString(), 1, names(players).size());

			View row = Lobby.row(main, "taro");
			assertEquals("taro", ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.rating)).getText().toString().endsWith("1850"));
			assertEquals("フリー対局室 早指し", ((TextView) row.findViewById(R.id.stats)).getText().toString());

			challengeable.performClick(); // everyone in the class
			// Turning the toggle off reloads the list asynchronously, so the test polls for the
			// lounger instead of reading the list at once.
			TestHost.waitFor("the lounger listed", 10000, () -> names(players).contains(loungerName));
			assertFalse(names(players).contains("kenji"));

			Lobby.pickClass(main, 1, "kenji"); // 6-10K
			// Picking the kyu class replaces the list, so taro from the dan class must be gone.
			assertFalse(names(players).contains("taro"));

			try (ProtocolClient newcomer = new ProtocolClient("TOKYO")) {
				String newName = newcomer.loginGuest("7K").getJSONObject("user").getString("u");
				// The pump gives any pushed update time to arrive; the new 7K guest must still be
				// missing until the update button asks the server again.
				TestHost.pump(500);
				assertFalse(names(players).contains(newName));
				main.findViewById(R.id.btnPlayersUpdate).performClick();
				TestHost.waitFor("the newcomer after the refresh", 10000, () -> names(players).contains(newName));
			}
		}
	}
}
