/*
 * Checks the my-page tab for a registered account and for a guest. For taro it checks the account
 * fields, today's counts, and the acquire button, which leads to the premium screen. It also
 * checks that a second tap on the blacklist or settings button does not open a second copy. For a
 * guest, the free-account button is visible and starts an intent for the member page.
 */
package jp.brilavia.shogi24.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.BlacklistFragment;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
	/**
	 * Looks ids up inside myPageFragment only, so views with the same id elsewhere in the activity
	 * cannot match.
	 */
	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(R.id.myPageFragment).findViewById(id)).getText().toString();
	}

	@Test
	public void myPageShowsTheAccountTodaysResultsAndOpensItsScreens() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		Lanrinia24App app = Lanrinia24App.getInstance();
		// two wins and a loss today, as the end of each game counts them
		app.incrementDailyBit(0);
		app.incrementDailyBit(0);
		app.incrementDailyBit(1);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The counters changed after login, so the page is refreshed by hand before it is read.
		main.refreshMyPage();
		TestHost.pump(300);

		assertEquals("taro", text(main, R.id.myAccount));
		assertEquals("Tokyo", text(main, R.id.myLocality));
		assertEquals("1850", text(main, R.id.myRating));
		assertEquals("2", text(main, R.id.todayWinCount));
		assertEquals("1", text(main, R.id.todayLoseCount));
		assertEquals("0", text(main, R.id.todayDrawCount));
		// For a registered account that is not premium, the acquire button reads GetPremium and
		// the free-account button is gone.
		assertEquals(main.getString(R.string.GetPremium), text(main, R.id.accountAcquireButton));
		assertEquals(View.GONE, main.findViewById(R.id.freeAccountButton).getVisibility());

		// a second tap while a screen is open does not stack another copy
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.openBlacklist).performClick();
			TestHost.pump(300);
		}
		// Counting BlacklistFragment instances across the whole manager shows the second tap added
		// nothing.
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BlacklistFragment).count());
		main.onBackPressed();
		TestHost.pump(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.largeFragmentContainer));
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.openSettings).performClick();
			TestHost.pump(300);
		}
		assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SettingsFragment).count());
		// Settings is closed with its own closeout button rather than with back.
		main.findViewById(R.id.closeout).performClick();
		TestHost.pump(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.largeFragmentContainer));

		main.findViewById(R.id.accountAcquireButton).performClick();
		TestHost.pump(300);
		// not premium: the button leads to the premium screen
		assertEquals(AccountInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGuestsMyPageLinksToTheMemberPage() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		TestHost.pump(300);
		View free = main.findViewById(R.id.freeAccountButton);
		assertEquals(View.VISIBLE, free.getVisibility());
		free.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		// The guest's button starts an intent whose data string is exactly the member_url
		// resource.
		assertEquals(main.getString(R.string.member_url), intent.getDataString());
	}
}
