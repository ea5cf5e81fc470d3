/*
 * Covers the two ways to the account choice screen: the entry screen's premium registration
 * button, and a guest accepting the premium prompt on MyPage. Accepting reopens the entry screen
 * with WILL_REGISTER, which sends it straight on. Both tests end by checking that the account
 * choice buttons exist.
 */
package jp.brilavia.shogi24.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the way from the entry screen (or a guest's premium prompt) to the account choice. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationEntryTest {
	@Test
	public void thePremiumRegistrationButtonOpensTheAccountChoice() {
		TestHost.startStandIns();
		AccountExistActivity exist = PremiumScreens.openAccountChoice();
		TestHost.pump(200);
		assertNotNull(exist.findViewById(R.id.btn_account_exist_create));
		assertNotNull(exist.findViewById(R.id.btn_account_exist_register));
	}

	@Test
	public void aGuestWhoAcceptsThePremiumPromptIsSentToRegistration() {
		TestHost.startStandIns();
		// The same MyPage button that opens the purchase screen for a logged-in account shows a
		// warning prompt for a guest.
		MainActivity main = TestHost.loginAsGuest(0);
		main.findViewById(R.id.myPageFragment).findViewById(R.id.accountAcquireButton).performClick();
		TestHost.pump(200);
		assertTrue(PremiumScreens.dialogs(main).contains(main.getString(R.string.PremiumWarningAlertMessage0)));
		// Prompt 41 is the one just shown; answering yes is what starts the entry screen checked
		// below.
		PremiumScreens.answer(main, 41, true);

		Intent entryIntent = PremiumScreens.nextStarted(main);
		assertEquals(EntryPageActivity.class.getName(), entryIntent.getComponent().getClassName());
		// The extra defaults to false, so only an explicit true passes.
		assertTrue(entryIntent.getBooleanExtra("WILL_REGISTER", false));
		EntryPageActivity entry = TestHost.startNext(main);
		TestHost.pump(200);
		// WILL_REGISTER: the entry screen goes straight on to the account choice.
		AccountExistActivity exist = TestHost.startNext(entry);
		assertNotNull(exist.findViewById(R.id.btn_account_exist_register));
	}
}
