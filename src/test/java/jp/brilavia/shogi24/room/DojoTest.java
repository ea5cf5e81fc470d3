package jp.brilavia.shogi24.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.net.ServerConnection;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DojoTest {
	@Test
	public void aGuestAskingForTheOtherDojoGetsThePremiumPromptAndStays() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		String tokyo = main.getString(R.string.TokyoDojo);
		// The first dojo name is Tokyo before any move.
		assertEquals(tokyo, Lanrinia24App.getInstance().getDojoNames()[0]);
		main.findViewById(R.id.playersListFragment).findViewById(R.id.moveDojo).performClick();
		Lobby.waitForMessage(main, main.getString(R.string.PremiumWarningAlertMessage0));
		// Waiting 1.5 seconds gives a move time to happen, so the unchanged name and the live
		// connection show that none did.
		TestHost.pump(1500);
		assertEquals(tokyo, Lanrinia24App.getInstance().getDojoNames()[0]);
		assertTrue(Lanrinia24App.getInstance().isConnected());
	}

	@Test
	public void anAccountMovesToTheOtherDojoAndSeesItsLobby() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient osaka = new ProtocolClient("OSAKA")) {
			// The name of the Osaka guest comes from the "u" field of the login reply's user
			// object.
			String osakaPlayer = osaka.loginGuest("4D").getJSONObject("user").getString("u");
			MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
			ListView players = main.findViewById(android.R.id.list);
			// While the app is in Tokyo, the Osaka guest is not in its player list.
			assertFalse(Lobby.names(players).contains(osakaPlayer));
			// The Tokyo connection is read by reflection before the move, so it can still be
			// checked after it is replaced.
			ServerConnection tokyo = ReflectionHelpers.getField(Lanrinia24App.getInstance(), "connection");
			main.findViewById(R.id.playersListFragment).findViewById(R.id.moveDojo).performClick();
			TestHost.waitFor("the Osaka lobby", 15000, () -> Lobby.names(players).contains(osakaPlayer));
			// the Tokyo connection, logged out, is closed: it does not linger beside the Osaka one
			assertTrue(tokyo.isClosed());
			assertEquals(main.getString(R.string.OsakaDojo), Lanrinia24App.getInstance().getDojoNames()[0]);
			// The account stays logged in under the same name across the move.
			assertEquals("taro", MainActivity.getCurrentAccount().getName());
		}
	}
}
