package jp.brilavia.shogi24.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.BillingService;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

/**
 * Job 11 (and the purchase-completion chain of job 10): a purchase the test makes the billing
 * stand-in report fails its signature check (no key is shipped), both when the purchase flow ends
 * and when the main screen starts and asks billing for purchases still held; nothing goes on to
 * the premium server.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingPurchaseTest {
	@Test
	public void aReportedPurchaseStopsAtTheSignatureCheckThenAndWhenTheAppStartsAgain() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		AccountInfoActivity info = PremiumPurchaseTest.openForTaro();
		BillingService.reportNextPurchase("c2lnbmVkIGJ5IG5vYm9keQ==");
		info.findViewById(R.id.buy_premium180).performClick();
		// Time for the billing callback and the signature check to run.
		TestHost.pump(1000);
		// No key is shipped: the signature does not verify, so verifyReceipt does not go on to the
		// premium server (no "Connecting" progress, no report); the context stays, the user stays a guest.
		assertTrue(PremiumScreens.dialogs(info).isEmpty());
		// The saved context is only removed after an answer from the premium server, so it must
		// still be there.
		assertEquals(1, PremiumPurchaseTest.savedPurchases(info).size());
		assertFalse(info.isFinishing());
		assertTrue(standIns.webApi.reports().isEmpty());
		assertTrue(Lanrinia24App.getInstance().isGuest());
		// Finished before the main screen starts, so only the start-up query can reach the held
		// purchase.
		info.finish();

		// The app comes back to its main screen: billing starts and the held purchase is queried.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.pump(1500);
		// Sent on, the premium server's refusal would have removed the context and sent an inquiry.
		assertEquals(1, PremiumPurchaseTest.savedPurchases(info).size());
		assertTrue(standIns.webApi.reports().isEmpty());
	}
}
