/*
 * Checks the premium path for an existing account. Name and password submitted on the account
 * choice screen either open the purchase screen for a result, carrying the account's premium time
 * and raw password, or show a single login error and leave the screen open. Both tests start the
 * test servers, use PremiumScreens.openAccountChoice and submitExisting, then inspect the intent,
 * the dialog fragments and the opened purchase screen.
 */
package jp.brilavia.shogi24.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.AccountInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 9: register premium for an existing account (account info, premium check). */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
	@Test
	public void anExistingAccountIsReadAndItsPurchaseScreenOpens() {
		TestHost.startStandIns();
		AccountExistActivity exist = PremiumScreens.openAccountChoice();
		PremiumScreens.submitExisting(exist, "taro", "taro24");
		TestHost.waitFor("the purchase screen", 10000, () -> PremiumScreens.nextStarted(exist) != null);
		// The stand-in's account has no premium time: no "extend before the limit" prompt (101),
		// the purchase screen opens for a result.
		assertNull(exist.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment101"));
		assertTrue(PremiumScreens.dialogs(exist).isEmpty());
		// Reading the intent from the for-result queue also shows that the screen was started for
		// a result.
		Intent next = Shadows.shadowOf(exist).peekNextStartedActivityForResult().intent;
		assertEquals(AccountInfoActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default tells a missing extra apart from a premium time of zero.
		assertEquals(0L, next.getLongExtra("premium", -1));
		assertEquals("taro24", next.getStringExtra("password"));

		AccountInfoActivity info = TestHost.startNext(exist);
		TestHost.pump(300);
		assertEquals("taro", PremiumScreens.text(info, R.id.account));
		assertEquals("1850", PremiumScreens.text(info, R.id.rating));
		assertEquals("Tokyo", PremiumScreens.text(info, R.id.location));
		assertEquals("Plays the Static Rook.", PremiumScreens.text(info, R.id.introduction));
		// Zero wins, losses and draws, formatted through the same resource the screen uses.
		assertEquals(info.getString(R.string.FormatNumWinLoseDraw, 0, 0, 0), PremiumScreens.text(info, R.id.win_lose_draw));
	}

	@Test
	public void aWrongPasswordIsRefusedAndNothingOpens() {
		TestHost.startStandIns();
		AccountExistActivity exist = PremiumScreens.openAccountChoice();
		PremiumScreens.submitExisting(exist, "taro", "taro25");
		String refused = exist.getString(R.string.LOGIN_ERROR);
		// The login refusal comes back asynchronously, so the test polls the dialog messages for
		// up to 10 s.
		TestHost.waitFor("the login error", 10000, () -> PremiumScreens.dialogs(exist).contains(refused));
		TestHost.pump(300);
		// After a further 300 ms there is still exactly one dialog, so no progress or second
		// message followed the refusal.
		assertEquals(1, PremiumScreens.dialogs(exist).size());
		assertNull(PremiumScreens.nextStarted(exist));
		assertFalse(exist.isFinishing());
	}
}
