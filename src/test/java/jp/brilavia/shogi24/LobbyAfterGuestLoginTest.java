/*
 * A second client logs in as a guest and registers waiting in room F; the app then logs in as a
 * guest, and the test waits until that client's name shows in the lobby list.
 */
package jp.brilavia.shogi24;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LobbyAfterGuestLoginTest {
	@Test
	public void aGuestReachesTheLobbyListingWhoIsConnected() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			// The name is read from the LOGIN_RESULT reply rather than taken from the one sent.
			String name = other.loginGuest("4D").getJSONObject("user").getString("u");
			other.send("cmd", "REGISTRATION", "room", "F", "wait", "W");
			other.await("REGISTRATION_RESULT", 5000);

			MainActivity main = TestHost.loginAsGuest(0);
			ListView players = main.findViewById(android.R.id.list);
			TestHost.waitFor("the other user in the lobby", 10000, () -> Lobby.names(players).contains(name));
			assertTrue(Lanrinia24App.getInstance().isGuest());
		}
	}
}
