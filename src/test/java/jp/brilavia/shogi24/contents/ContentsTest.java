/*
 * Checks the Contents tab, tab 3. It covers the weekly dojo page shown first, each menu row and
 * the page it opens in the contentsFragmentTop slot, the premium prompts, the live banner's
 * outside link and the menu count after recreation. openMenu and open are also used by ColumnsTest
 * and WebPageTest, so a change to their waits or return values reaches those tests too. Each test
 * starts its servers with TestHost.startStandIns and then logs in through TestHost.
 */
package jp.brilavia.shogi24.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.ContentsFragment2;
import jp.brilavia.shogi24.fragments.WebPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContentsTest {
	static TabHost tabs(MainActivity main) {
		return main.findViewById(android.R.id.tabhost);
	}

	/** Opens the Contents tab and closes the weekly dojo page it shows first; returns the menu's two lists. */
	static ViewGroup[] openMenu(MainActivity main) {
		// The first visit to tab 3 shows the page tagged "Dojo" in the top slot.
		tabs(main).setCurrentTab(3);
		TestHost.pump(300);
		FragmentManager fm = main.getSupportFragmentManager();
		assertEquals("Dojo", fm.findFragmentById(R.id.contentsFragmentTop).getTag());
		// Closing the dojo page sends the user back to tab 0, so the tab is selected again to
		// reach the menu with an empty top slot.
		main.findViewById(R.id.close).performClick();
		TestHost.pump(200);
		assertEquals(0, tabs(main).getCurrentTab());
		tabs(main).setCurrentTab(3);
		TestHost.pump(200);
		assertNull(fm.findFragmentById(R.id.contentsFragmentTop));
		// Index 0 is the first menu list and index 1 the second. The tests address rows by these
		// indexes and by child position.
		return new ViewGroup[] { main.findViewById(R.id.listLayout1), main.findViewById(R.id.listLayout2) };
	}

	static Fragment open(MainActivity main, TextView row) {
		row.performClick();
		TestHost.pump(300);
		Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop);
		// Every page shows its menu row's label as the title in the contents header, which is how
		// a row is matched to its page.
		assertEquals(row.getText().toString(), ((TextView) main.findViewById(R.id.contentsFragment).findViewById(R.id.title)).getText().toString());
		return top;
	}

	@Test
	public void eachMenuRowOpensItsPageAndTheBannerTheLivePage() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		ViewGroup[] lists = openMenu(main);
		// Each entry holds the list index, the row index and the string resource of the URL the
		// page's WebView must load. Rows 2 and 4 of the first list are left out: row 2 opens a
		// POSTed page and row 4 a premium-only list.
		int[][] pages = { { 0, 0, R.string.jsamobile_info }, { 0, 1, R.string.jsamobile_dojo }, { 0, 3, R.string.jsa_hp_url },
				{ 1, 0, R.string.manual_url }, { 1, 1, R.string.helpinquiry_faq }, { 1, 2, R.string.helpinquiry_information },
				{ 1, 3, R.string.helpinquiry_enduser }, { 1, 4, R.string.helpinquiry_privacy }, { 1, 5, R.string.helpinquiry_tokutei } };
		for (int[] page : pages) {
			Fragment top = open(main, (TextView) lists[page[0]].getChildAt(page[1]));
			assertTrue(top instanceof WebPageFragment);
			WebView web = top.getView().findViewById(R.id.webView1);
			assertEquals(main.getString(page[2]), shadowOf(web).getLastLoadedUrl());
			// Back closes the page and leaves the top slot empty, so every row is checked starting
			// from the bare menu.
			main.onBackPressed();
			TestHost.pump(200);
			assertNull(main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop));
		}
		Fragment menjo = open(main, (TextView) lists[0].getChildAt(2));
		// The menjo page receives its target and body as arguments instead of loading a URL. The
		// body begins with the account's name and password.
		assertEquals(main.getString(R.string.jsa_menjo), menjo.getArguments().getString("POST_URL"));
		assertTrue(menjo.getArguments().getString("POST_PARAMS").startsWith("name=taro&password=taro24&"));
		main.onBackPressed();
		TestHost.pump(200);
		// the columns are for premium members: a free account gets the prompt and stays on the menu
		lists[0].getChildAt(4).performClick();
		TestHost.pump(300);
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop));
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment41"));

		// The banner leaves the app: it starts an ACTION_VIEW intent for the live page URL instead
		// of opening a fragment.
		main.findViewById(R.id.jsa_live_banner).performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, live.getAction());
		assertEquals(main.getString(R.string.jsa_live_url), live.getDataString());
	}

	/** A rotation recreates the main screen: the contents tab shows its menu once. */
	@Test
	public void theMenuIsShownOnceAfterTheScreenIsRecreated() {
		TestHost.startStandIns();
		ActivityController<MainActivity> controller = TestHost.loginAsGuestKeepingController(0);
		// recreate rebuilds the activity and restores its fragments. If the menu were added again
		// on top of the restored one, the count would be 2.
		controller.recreate();
		TestHost.pump(300);
		Fragment contents = controller.get().getSupportFragmentManager().findFragmentByTag("ContentsFragment");
		int menus = 0;
		for (Fragment f : contents.getChildFragmentManager().getFragments())
			if (f instanceof ContentsFragment2)
				menus++;
		assertEquals(1, menus);
	}

	@Test
	public void aGuestIsPromptedInsteadOfGettingTheMenjoAndTheColumns() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		ViewGroup[] lists = openMenu(main);
		// Rows 2 and 4 both prompt a guest. The prompt is dismissed each time, so the second
		// lookup by the same tag finds a new prompt rather than the old one.
		for (int row : new int[] { 2, 4 }) {
			lists[0].getChildAt(row).performClick();
			TestHost.pump(300);
			assertNull(main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop));
			Fragment prompt = main.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment41");
			assertNotNull(prompt);
			((androidx.fragment.app.DialogFragment) prompt).dismissAllowingStateLoss();
			TestHost.pump(200);
		}
	}
}
