/*
 * Each test has a second client wait in a room, logs the app in, taps that user's lobby row and
 * expects a blocking message with no challenge. The cases are: near maintenance, a guest with no
 * games left, and room R against a player more than 400 below. The last test then has the opponent
 * switch to RV and expects the challenge dialog to open.
 */
package jp.brilavia.shogi24.challenge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.OffsetDateTime;

import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.lobby.Lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

/** The checks MainActivity.challengeSpectate makes before the time-control dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeRulesTest {
	/**
	 * Returns the client logged in and registered as waiting; the caller must close it.
	 */
	public static ProtocolClient waiting(String name, String password, String room, String wait) throws Exception {
		ProtocolClient c = new ProtocolClient("TOKYO");
		c.login(name, password);
		c.send("cmd", "REGISTRATION", "room", room, "wait", wait);
		c.await("REGISTRATION_RESULT", 5000);
		return c;
	}

	static void assertNoChallenge(MainActivity main, ProtocolClient other) throws Exception {
		// The second of pumping gives a challenge sent in error time to show up before the checks.
		TestHost.pump(1000);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("ChallengingDialogFragment"));
		try {
			// A 100 ms await throws AssertionError when nothing comes, which is the expected path;
			// a CHALLENGED reply instead reaches the IllegalStateException, which the catch does
			// not take.
			other.await("CHALLENGED", 100);
			throw new IllegalStateException("a challenge was sent");
		} catch (AssertionError expected) {
			// none
		}
	}

	@Test
	public void noChallengeWithinTenMinutesOfMaintenance() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		OffsetDateTime now = OffsetDateTime.now();
		// Maintenance starts five minutes from now, inside the ten-minute window, and lasts an
		// hour.
		standIns.webApi.set("maintenance.1", "tokyo " + now.plusMinutes(5) + " " + now.plusHours(1));
		try (ProtocolClient taro = waiting("taro", "taro24", "F", "W")) {
			MainActivity main = TestHost.loginAsGuest(0);
			Lobby.settle(main);
			Lobby.pickClass(main, 3, "taro");
			Lobby.row(main, "taro").performClick();
			Lobby.waitForMessage(main, main.getString(R.string.CloseToMaintenance));
			assertNoChallenge(main, taro);
		}
	}

	@Test
	public void aGuestWithoutGamesLeftTodayGetsThePremiumPromptInstead() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		// Guests are given zero games left today.
		standIns.webApi.set("guestgamecount", "0");
		try (ProtocolClient taro = waiting("taro", "taro24", "F", "W")) {
			MainActivity main = TestHost.loginAsGuest(0);
			Lobby.settle(main);
			Lobby.pickClass(main, 3, "taro");
			Lobby.row(main, "taro").performClick();
			Lobby.waitForMessage(main, main.getString(R.string.PremiumWarningAlertMessage0));
			assertNoChallenge(main, taro);
		}
	}

	@Test
	public void inTheRatedRoomAPlayerMoreThan400BelowMustAcceptChallengesFromAbove() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient kenji = waiting("kenji", "kenji24", "R", "W")) { // 980, taro 1850
			MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
			Lobby.settle(main);
			// Moves the app to room R, waiting; the server's echo of the room is awaited before
			// the opponent is picked.
			main.setRoomStatus("R", "W");
			TestHost.waitFor("taro in room R", 10000, () -> "R".equals(MainActivity.getCurrentAccount().getRoomCode()));
			Lobby.pickClass(main, 1, "kenji"); // 6-10K
			Lobby.row(main, "kenji").performClick();
			Lobby.waitForMessage(main, main.getString(R.string.TheChallengeToTheOneLower400rCannotBePerformedAtRRoom));
			assertNoChallenge(main, kenji);

			kenji.send("cmd", "REGISTRATION", "room", "R", "wait", "RV"); // takes challenges from above
			kenji.await("REGISTRATION_RESULT", 5000);
			// The refresh reloads the list so the row carries kenji's new wait state.
			main.findViewById(R.id.btnPlayersUpdate).performClick();
			TestHost.pump(1500);
			Lobby.row(main, "kenji").performClick();
			assertNotNull(Lobby.dialog(main, "ChallengingDialogFragment"));
			// The gap, 1850 - 980 = 870, still exceeds 400, so the dialog opened because of the
			// wait state.
			assertTrue(MainActivity.getCurrentAccount().getRating() - 980 > 400);
		}
	}
}
