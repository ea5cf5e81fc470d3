/*
 * Tests the purchase screen while billing answers that nothing was bought. It covers the five
 * price buttons and their labels, the purchase context saved to shared preferences on a tap, the
 * refusal of a second purchase while one runs, and the block on starting a purchase during
 * maintenance. openForTaro logs in and opens the screen once the prices are loaded, and
 * savedPurchases reads back the saved contexts; other premium tests reuse both. The three arrays
 * are parallel, and index i pairs a button with its label resource and the price shown in it.
 */
package jp.brilavia.shogi24.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

/**
 * Job 10: the purchase screen. Billing answers "not purchased" (a reported purchase: see
 * PendingPurchaseTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseTest {
	/**
	 * BUTTONS, LABELS and PRICES must keep the same length and order, because the first test
	 * indexes all three with one counter.
	 */
	private static final int[] BUTTONS = { R.id.buy_premium30, R.id.buy_premium90, R.id.buy_premium180, R.id.buy_premium360, R.id.buy_premium720 };
	private static final int[] LABELS = { R.string.BuyPremium30, R.string.BuyPremium90, R.string.BuyPremium180, R.string.BuyPremium360, R.string.BuyPremium720 };
	private static final String[] PRICES = { "¥500", "¥1,400", "¥2,700", "¥5,200", "¥9,800" };

	/** The saved purchase contexts ("sfl:" + payload -> JSON). */
	static List<JSONObject> savedPurchases(AccountInfoActivity a) throws Exception {
		List<JSONObject> saved = new ArrayList<>();
		// Keeps only entries keyed with "sfl:". Each value is cast to String and parsed as JSON,
		// so a non-String value under that prefix throws. The order follows getAll() and is not
		// fixed, so callers rely only on the size or on a single entry.
		for (Map.Entry<String, ?> e : PreferenceManager.getDefaultSharedPreferences(a).getAll().entrySet())
			if (e.getKey().startsWith("sfl:"))
				saved.add(new JSONObject((String) e.getValue()));
		return saved;
	}

	/** taro logs in, and MyPage's premium button opens the purchase screen. */
	static AccountInfoActivity openForTaro() {
		// Logs in with the test account; the purchase URL asserted later expects this same name
		// and password.
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		main.findViewById(R.id.myPageFragment).findViewById(R.id.accountAcquireButton).performClick();
		TestHost.pump(200);
		AccountInfoActivity info = TestHost.startNext(main);
		// Waits for the last price button to be enabled, so callers never click a button before
		// the prices are loaded.
		TestHost.waitFor("the prices", 5000, () -> info.findViewById(R.id.buy_premium720).isEnabled());
		return info;
	}

	@Test
	public void theFivePricesAreShownAndAnUnpaidPurchaseEndsThere() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		AccountInfoActivity info = openForTaro();
		// taro has no premium: the screen offers to become premium rather than to extend it.
		assertEquals(info.getString(R.string.BuyPremium), PremiumScreens.text(info, R.id.title));
		assertEquals("1850", PremiumScreens.text(info, R.id.rating));
		for (int i = 0; i < BUTTONS.length; i++)
			assertEquals(info.getString(LABELS[i], PRICES[i]), ((Button) info.findViewById(BUTTONS[i])).getText().toString());

		info.findViewById(R.id.buy_premium90).performClick();
		TestHost.pump(500);
		// The purchase context is saved for the premium server (existing account: purchase_premium_url) ...
		List<JSONObject> saved = savedPurchases(info);
		assertEquals(1, saved.size());
		assertEquals("taro", saved.get(0).getString("name"));
		// An existing account gets purchase_premium_url with name, password and device id, unlike
		// the create URL in AccountCreateTest.
		assertEquals(info.getString(R.string.purchase_premium_url, "taro", "taro24", Lanrinia24App.getInstance().getDeviceUuid()),
				saved.get(0).getString("URL"));
		// ... but billing reports no purchase: nothing is sent, the screen stays, the user stays without premium.
		assertTrue(PremiumScreens.dialogs(info).isEmpty());
		assertFalse(info.isFinishing());
		assertTrue(standIns.webApi.reports().isEmpty());
		assertTrue(Lanrinia24App.getInstance().isGuest());
	}

	@Test
	public void aSecondPurchaseWhileOneRunsIsRefused() throws Exception {
		TestHost.startStandIns();
		AccountInfoActivity info = openForTaro();
		// There is no pump between the two taps, so the second arrives while the first purchase is
		// still running.
		info.findViewById(R.id.buy_premium30).performClick();
		info.findViewById(R.id.buy_premium360).performClick();
		TestHost.pump(500);
		assertEquals(List.of(info.getString(R.string.PreviousBillingNotComplete)), PremiumScreens.dialogs(info));
		// Only the first tap saved a context; the refused tap left none.
		assertEquals(1, savedPurchases(info).size());
	}

	@Test
	public void duringMaintenanceOfBothDojosNoPurchaseStarts() {
		StandIns standIns = TestHost.startStandIns();
		// XXX prints the zone offset, such as +09:00, so both ends of the window are RFC 3339
		// timestamps.
		SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
		long now = System.currentTimeMillis();
		// The window runs from one hour before now to one hour after, so the current time falls
		// inside it whatever the clock reads.
		standIns.webApi.set("maintenance.9", "api_brilavia " + rfc3339.format(new Date(now - 3600000)) + " " + rfc3339.format(new Date(now + 3600000)));
		AccountExistActivity exist = PremiumScreens.openAccountChoice();
		// Server info is read asynchronously; a non-zero end shows the app has taken in the window
		// before the button is tapped.
		TestHost.waitFor("the maintenance window from server info", 10000, () -> Lanrinia24App.getInstance().getActiveMaintenanceEnd(1) != 0);
		exist.findViewById(R.id.btn_account_exist_create).performClick();
		TestHost.pump(300);
		assertEquals(List.of(exist.getString(R.string.WaitDuringMaintenanceForBill)), PremiumScreens.dialogs(exist));
		// The form never opened, so its name field is absent from the layout.
		assertNull(exist.findViewById(R.id.userName));
	}
}
