/*
 * Tests the blacklist screen on the my-page tab: editing, limits, saving and cancelling, and
 * refusing a challenge from a saved name. openBlacklist switches tabs and opens the screen in the
 * large fragment container, and add types a name and presses add. The pumps between steps let tab
 * changes and fragment transactions finish before the views are looked up.
 */
package jp.brilavia.shogi24.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;
import jp.brilavia.shogi24.lobby.Lobby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.BlacklistFragment;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
	/**
	 * Returns the list inside the large fragment container, so the caller can watch rows being
	 * added and removed.
	 */
	static ListView openBlacklist(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		TestHost.pump(200);
		main.findViewById(R.id.openBlacklist).performClick();
		TestHost.pump(300);
		return main.findViewById(R.id.largeFragmentContainer).findViewById(android.R.id.list);
	}

	static void add(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.newPlayer)).setText(name);
		main.findViewById(R.id.addPlayer).performClick();
	}

	@Test
	public void aSavedNameIsRefusedWhenItChallenges() throws Exception {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		ListView list = openBlacklist(main);
		add(main, "Taro");
		assertEquals(1, list.getCount());
		main.findViewById(R.id.save).performClick();
		TestHost.pump(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.largeFragmentContainer));
		// The lookup ignores case: the name was saved as Taro and is found as TARO.
		assertTrue(BlacklistFragment.isBlacklisted(main, "TARO"));

		// The guest has to be waiting in room F to be challenged, and the move is confirmed
		// through the current account's room code.
		ChangeRoomButtonFragment.findFragment(main).requestRoom("F", "W");
		TestHost.waitFor("the room", 10000, () -> "F".equals(MainActivity.getCurrentAccount().getRoomCode()));
		try (ProtocolClient taro = new ProtocolClient("TOKYO")) {
			taro.login("taro", "taro24");
			taro.send("cmd", "CHALLENGE", "name", MainActivity.getCurrentAccount().getName(), "room", "F", "handy", "HIRATE",
					"time", "15");
			JSONObject reply = Lobby.await(taro, "CHALLENGE_CONFIRMATION", 10000);
			// The refusal comes back as a confirmation with conf false and ngReason DENIAL.
			assertFalse(reply.getBoolean("conf"));
			assertEquals("DENIAL", reply.getString("ngReason"));
		}
	}

	@Test
	public void emptyDuplicateAndOverLimitNamesAreRefusedAndARemovedNameIsForgotten() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		ListView list = openBlacklist(main);
		View save = main.findViewById(R.id.save);
		// Save starts disabled on an empty list and stays disabled after an empty name is refused.
		assertFalse(save.isEnabled());
		add(main, "");
		assertEquals(0, list.getCount());
		assertFalse(save.isEnabled());
		add(main, "Hanako");
		assertTrue(save.isEnabled());
		// HANAKO matches Hanako when case is ignored, so the count stays at 1 and the
		// already-registered toast appears.
		add(main, "HANAKO");
		assertEquals(1, list.getCount());
		assertEquals(main.getString(R.string.AlreadyRegistered), ShadowToast.getTextOfLatestToast());
		for (int i = 1; i < 100; i++)
			add(main, "user" + i);
		// Hanako plus user1 to user99 makes exactly 100, the limit, so the next name, kenji, is
		// refused.
		assertEquals(100, list.getCount());
		add(main, "kenji");
		assertEquals(100, list.getCount());
		assertEquals(main.getString(R.string.ExceedingTheLimitation100users), ShadowToast.getTextOfLatestToast());

		// select the first row, then its remove button
		TestHost.pump(200);
		// A row has to be selected before its remove button becomes visible.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestHost.pump(200);
		View remove = list.getChildAt(0).findViewById(R.id.remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		assertEquals(99, list.getCount());
		save.performClick();
		TestHost.pump(300);
		// hanako was the first row, so after saving she is no longer blacklisted and 99 names are
		// stored.
		assertFalse(BlacklistFragment.isBlacklisted(main, "hanako"));
		assertEquals(99, BlacklistFragment.loadBlacklist(Lanrinia24App.getInstance()).size());

		// cancel drops what was not saved
		list = openBlacklist(main);
		add(main, "kenji");
		// Cancel closes the screen without saving, so kenji, added after the last save, is not
		// stored.
		main.findViewById(R.id.cancel).performClick();
		TestHost.pump(300);
		assertFalse(BlacklistFragment.isBlacklisted(main, "kenji"));
	}
}
