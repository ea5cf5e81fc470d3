/*
 * Covers what the app does when the game server loses its connection. standIns.gameServer.drop
 * cuts a user off, and the tests watch the dialogs, progress fragments and server-side presence
 * that follow. With true the tests expect the session to be gone: a guest gets the reconnect
 * message and an account logs in again by itself. With false they expect the same session to be
 * resumed. Other tests cover a refresh sent mid-loss, a warned account, and an automatic login
 * that meets a login held elsewhere. awaitTaroOnlineAgain, used by two tests, checks through a
 * second client that the account is online again and that ProgressFragment10001 has gone.
 */
package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.ServerConnection;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLossTest {
	@Test
	public void aLostGuestSessionTellsTheGuestToConnectAgainAndOkOpensTheEntryScreen() {
		StandIns standIns = TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		String name = Lanrinia24App.getInstance().getMatchSession().getUser().getName();
		assertTrue(standIns.gameServer.drop(name, true));
		// The expected message is NetworkErr and TellReconnect joined by a newline, matched as a
		// whole.
		String expected = main.getString(R.string.NetworkErr) + "\n" + main.getString(R.string.TellReconnect);
		TestHost.waitFor("the network error", 10000, () -> Dialogs.showing(expected));
		Dialogs.press(expected, DialogInterface.BUTTON_POSITIVE);
		TestHost.pump(300);
		// OK starts EntryPageActivity for a result, and the intent is only peeked, not consumed.
		assertEquals(EntryPageActivity.class.getName(),
				shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aDroppedSocketResumesTheSameSessionAndTheLobbyStillRefreshes() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		Lanrinia24App app = Lanrinia24App.getInstance();
		String name = app.getMatchSession().getUser().getName();
		assertTrue(standIns.gameServer.drop(name, false));
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			// someone the lobby can only show if the refresh below reaches the server over the resumed session
			String otherName = other.loginGuest("1D").getJSONObject("user").getString("u");
			// Registering as waiting in F makes this guest appear in the lobby's player list.
			other.send("cmd", "REGISTRATION", "room", "F", "wait", "W");
			other.await("REGISTRATION_RESULT", 5000);
			main.findViewById(R.id.btnPlayersUpdate).performClick();
			ListView players = main.findViewById(android.R.id.list);
			TestHost.waitFor("the other user in the lobby", 10000, () -> Lobby.names(players).contains(otherName));
			// The name is unchanged, so the same session carried on rather than a new guest login.
			assertEquals(name, app.getMatchSession().getUser().getName());
			assertTrue(LogoutTest.online(other, name));
		}
		// The network error dialog never appeared.
		assertFalse(Dialogs.showing(main.getString(R.string.NetworkErr) + "\n" + main.getString(R.string.TellReconnect)));
	}

	@Test
	public void aLostAccountSessionLogsInAgainByItself() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		List<String> shown = new CopyOnWriteArrayList<>();
		// The callback is registered before the drop and records every attached fragment tag. A
		// progress message that appears and disappears between polls is therefore still seen.
		main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
				shown.add(f.getTag());
			}
		}, false);
		assertTrue(standIns.gameServer.drop("taro", true));
		TestHost.waitFor("the reconnecting message", 10000, () -> shown.contains("ProgressFragment10001"));
		awaitTaroOnlineAgain(main);
	}

	@Test
	public void aCommandSentWhileTheSessionIsLostDoesNotKeepTheAccountFromLoggingInAgain() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		Lanrinia24App app = Lanrinia24App.getInstance();
		// The private connection field is read by reflection before the drop, since afterwards the
		// app may hold a new connection.
		ServerConnection lost = ReflectionHelpers.getField(app, "connection");
		assertTrue(standIns.gameServer.drop("taro", true));
		// the network thread has given the session up, the UI thread has not heard of it yet: the user refreshes the lobby
		for (long end = System.currentTimeMillis() + 5000; !lost.isClosed() && System.currentTimeMillis() < end; )
			Thread.sleep(10);
		main.findViewById(R.id.btnPlayersUpdate).performClick();
		awaitTaroOnlineAgain(main);
	}

	/** taro is online again by itself (seen by another user) and the "reconnecting" message has gone. */
	private static void awaitTaroOnlineAgain(MainActivity main) throws Exception {
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.loginGuest("1D");
			// online may throw checked exceptions, which the waitFor lambda rethrows as
			// AssertionError.
			TestHost.waitFor("taro online again", 10000, () -> {
				try {
					return LogoutTest.online(other, "taro");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
		}
		// The reconnecting message must be gone as well, not only the account back online.
		TestHost.waitFor("the message gone", 5000,
				() -> main.getSupportFragmentManager().findFragmentByTag("ProgressFragment10001") == null);
	}

	@Test
	public void aWarnedAccountIsToldAfterLogin() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("jiro", "jiro24", false);
		// jiro's login is followed by the YellowCard dialog, and pressing OK closes it.
		TestHost.waitFor("the yellow card", 5000, () -> Dialogs.showing(main.getString(R.string.YellowCard)));
		Dialogs.press(main.getString(R.string.YellowCard), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void anAccountHeldElsewhereAtTheAutomaticLoginIsTriedAgainThenLoggedOutWithTheNotice() throws Exception {
		TestHost.startStandIns();
		TestHost.loginWithAccount("taro", "taro24", false);
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.stopConnection(); // the app process ends; taro logs in on another device meanwhile
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			assertTrue(other.login("taro", "taro24").getBoolean("result"));
			// Running onCreate again and building a new MainActivity starts the app as if fresh,
			// with its saved credentials.
			app.onCreate();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// saved credentials: LOGIN, EXIST, two more tries (loginRetriesLeft 3), then the notice and the logout
			String notice = main.getString(R.string.ExistLogoutMessage);
			TestHost.waitFor("the logged-in-elsewhere notice", 10000, () -> Dialogs.showing(notice));
			// After the notice the dojo is no longer selected, and the wait below expects the mode
			// to fall to 1.
			assertFalse(app.isDojoSelected());
			TestHost.waitFor("the logout done (mode 1)", 5000, () -> app.getMode() == 1);
			Dialogs.press(notice, DialogInterface.BUTTON_POSITIVE);
			// The other client keeps its login after the app gives up.
			assertTrue(LogoutTest.online(other, "taro"));
		}
	}
}
