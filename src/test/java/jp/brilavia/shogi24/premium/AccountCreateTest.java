/*
 * Drives the premium account-creation form on the account choice screen through three cases: a
 * valid new account that reaches the purchase screen and saves a purchase context, a form the app
 * refuses before sending anything, and a form the new-user check answers with warnings at each
 * field. The private helpers share no state. Each test starts the test servers, opens the form
 * with openForm, fills it with fill and reads warning visibility with shown. The PremiumScreens
 * helpers type text, read dialog messages and peek at the next started activity.
 */
package jp.brilavia.shogi24.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.time.Duration;
import java.util.List;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.AccountInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Job 8: create an account (form, level, details), the checks the app makes and the new-user check. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreateTest {
	/**
	 * Goes from the launcher to the account choice screen and taps the create button; the 300 ms
	 * pump lets the form's views appear before the caller looks them up by id.
	 */
	private static AccountExistActivity openForm() {
		AccountExistActivity exist = PremiumScreens.openAccountChoice();
		exist.findViewById(R.id.btn_account_exist_create).performClick();
		TestHost.pump(300);
		return exist;
	}

	/**
	 * The arguments map to name, password, confirmation and mail in that order, so swapping pwd
	 * and confirm changes which warning a test provokes.
	 */
	private static void fill(AccountExistActivity a, String name, String pwd, String confirm, String mail) {
		PremiumScreens.type(a, R.id.userName, name);
		PremiumScreens.type(a, R.id.password, pwd);
		PremiumScreens.type(a, R.id.passwordConfirm, confirm);
		PremiumScreens.type(a, R.id.email, mail);
	}

	/**
	 * True only for VISIBLE, so GONE and INVISIBLE both count as hidden; an id absent from the
	 * current layout throws a NullPointerException instead of returning false.
	 */
	private static boolean shown(AccountExistActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aNewAccountWithDetailsPassesTheCheckAndGoesOnToThePurchaseScreen() throws Exception {
		TestHost.startStandIns();
		AccountExistActivity exist = openForm();
		fill(exist, "newplayer1", "pa%&+ss24", "pa%&+ss24", "np@example.com");
		// Rank "dan" (1500), then the details: the level list starts at that rank.
		RadioGroup ranks = exist.findViewById(R.id.selection_rank);
		((RadioButton) ranks.getChildAt(2)).setChecked(true);
		exist.findViewById(R.id.btn_account_detail).performClick();
		TestHost.pump(300);
		Spinner levels = exist.findViewById(R.id.level_spinner);
		assertEquals(4, levels.getSelectedItemPosition());
		// Position 5 is one step past where the chosen rank put the list; the intent checks below
		// expect that entry of R.array.levels and an initialRating of 1800.
		levels.setSelection(5);
		// A frame passes (the spinner lays out its new selection, as on a device before the next tap).
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PremiumScreens.type(exist, R.id.location, "Kyoto");
		PremiumScreens.type(exist, R.id.introduction, "Hello.");
		exist.findViewById(R.id.confirm).performClick();
		// The next activity starts asynchronously after the confirm tap, so the test polls for up
		// to 10 s instead of reading it at once.
		TestHost.waitFor("the purchase screen", 10000, () -> PremiumScreens.nextStarted(exist) != null);

		Intent next = PremiumScreens.nextStarted(exist);
		assertEquals(AccountInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("newplayer1", next.getStringExtra("name"));
		// The raw password goes on; it is encoded where the purchase URL is built.
		assertEquals("pa%&+ss24", next.getStringExtra("password"));
		// The rating is 1800, not the rank's 1500, after the level was moved to position 5.
		assertEquals("1800", next.getStringExtra("initialRating"));
		assertEquals(exist.getResources().getStringArray(R.array.levels)[5], next.getStringExtra("level"));
		assertEquals("Kyoto", next.getStringExtra("locality"));

		// Launches the activity whose intent was just checked, so the purchase screen runs with
		// those same extras.
		AccountInfoActivity info = TestHost.startNext(exist);
		TestHost.pump(300);
		assertEquals("newplayer1", PremiumScreens.text(info, R.id.account));
		assertEquals("np@example.com", PremiumScreens.text(info, R.id.e_mail));
		// A new account sees a purchase confirmation title here, unlike the plain buy title
		// PremiumPurchaseTest expects for an existing account.
		assertEquals(exist.getString(R.string.PurchaseConfirmation), PremiumScreens.text(info, R.id.title));

		// Buying creates the account on the premium server: its URL carries the password encoded once.
		TestHost.waitFor("the prices", 5000, () -> info.findViewById(R.id.buy_premium30).isEnabled());
		info.findViewById(R.id.buy_premium30).performClick();
		TestHost.pump(300);
		// One tap saves exactly one context; a second entry would mean the click was handled
		// twice.
		List<JSONObject> saved = PremiumPurchaseTest.savedPurchases(info);
		assertEquals(1, saved.size());
		// Worked encoding: in "pa%&+ss24" the % becomes %25, & becomes %26 and + becomes %2B,
		// giving "pa%25%26%2Bss24"; the @ of the mail becomes %40. Encoding twice would turn %25
		// into %2525 and fail this match. The arguments follow the placeholder order: name,
		// password, device id, mail, rating, locality, introduction.
		assertEquals(info.getString(R.string.create_user_premium_url, "newplayer1", "pa%25%26%2Bss24",
				Lanrinia24App.getInstance().getDeviceUuid(), "np%40example.com", "1800", "Kyoto", "Hello."), saved.get(0).getString("URL"));
	}

	@Test
	public void theFormIsCheckedBeforeAnythingIsSent() {
		TestHost.startStandIns();
		AccountExistActivity exist = openForm();
		// Confirm on an empty form: these warnings come from checks made in the app, so a short
		// pump suffices with no network wait.
		exist.findViewById(R.id.confirm).performClick();
		TestHost.pump(300);
		assertEquals(exist.getString(R.string.NAME_SHORT), PremiumScreens.text(exist, R.id.userNameWarning));
		assertEquals(exist.getString(R.string.PWD_ZERO), PremiumScreens.text(exist, R.id.passwordWarning));
		assertTrue(shown(exist, R.id.userNameWarning) && shown(exist, R.id.passwordWarning) && shown(exist, R.id.emailWarning));
		// For the empty form only name, password and mail are flagged; the confirmation warning
		// stays hidden.
		assertFalse(shown(exist, R.id.passwordConfirmWarning));

		// 5 characters is still too short; the confirmation must repeat the password.
		fill(exist, "abcde", "secret24", "secret25", "a@example.com");
		// Second round: the name "abcde" has five characters, the password and mail pass, and the
		// confirmation differs in its last digit.
		exist.findViewById(R.id.confirm).performClick();
		TestHost.pump(300);
		assertTrue(shown(exist, R.id.userNameWarning) && shown(exist, R.id.passwordConfirmWarning));
		// These two warnings were shown in the first round and must be cleared once their fields
		// pass.
		assertFalse(shown(exist, R.id.passwordWarning) || shown(exist, R.id.emailWarning));
		// Nothing was sent: no progress, no next screen.
		assertTrue(PremiumScreens.dialogs(exist).isEmpty());
		// Peeking does not consume, so null means this screen started no activity at all.
		assertNull(PremiumScreens.nextStarted(exist));
	}

	@Test
	public void theNewUserCheckWarningsAreShownAtTheirFields() {
		TestHost.startStandIns();
		AccountExistActivity exist = openForm();
		// An existing name, a password the check refuses, a malformed mail address.
		fill(exist, "hanako", "pw", "pw", "hanako-at-example");
		// These inputs pass the local checks, so the form goes on to the new-user check, whose
		// answer arrives asynchronously.
		exist.findViewById(R.id.confirm).performClick();
		// The mail warning is the signal that the answer has been applied; the name and password
		// warnings are read right after it.
		TestHost.waitFor("the check's warnings", 10000, () -> shown(exist, R.id.emailWarning));
		assertEquals(exist.getString(R.string.EXIST_NAME), PremiumScreens.text(exist, R.id.userNameWarning));
		assertEquals(exist.getString(R.string.PWD_UNUSE_CHAR), PremiumScreens.text(exist, R.id.passwordWarning));
		assertEquals(exist.getString(R.string.MAIL_INCORRECT), PremiumScreens.text(exist, R.id.emailWarning));
		assertTrue(shown(exist, R.id.userNameWarning) && shown(exist, R.id.passwordWarning));
		assertNull(PremiumScreens.nextStarted(exist));

		// Only the name is wrong now (characters); the other warnings are cleared.
		fill(exist, "new player", "secret24", "secret24", "np@example.com");
		exist.findViewById(R.id.confirm).performClick();
		// The name warning is still visible from the first round, so the test waits for its text
		// to become NAME_UNUSE_CHAR rather than for visibility.
		TestHost.waitFor("the name warning alone", 10000,
				() -> exist.getString(R.string.NAME_UNUSE_CHAR).equals(PremiumScreens.text(exist, R.id.userNameWarning)));
		assertFalse(shown(exist, R.id.emailWarning));
		assertTrue(shown(exist, R.id.userNameWarning));
		assertFalse(shown(exist, R.id.passwordWarning));
		// No dialog and no next screen: a name warning alone stops the flow.
		assertTrue(PremiumScreens.dialogs(exist).isEmpty());
		assertNull(PremiumScreens.nextStarted(exist));
	}
}
