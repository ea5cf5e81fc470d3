/*
 * Logs in with an account through the entry screen's login page and checks what the app keeps
 * afterwards. That includes the server-side name, the chosen dojo, the saved credentials and a
 * hashed password preference, confirmed by a second ProtocolClient that lists the names on that
 * dojo. The second test covers three failures on the same page: a wrong password, an empty name
 * and a login already held by another client. openLoginPage builds MainActivity, picks up the
 * EntryPageActivity it starts and opens the login form, and type fills the two fields.
 */
package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
	/** Starts the app and opens the login page from the entry screen. */
	static EntryPageActivity openLoginPage(MainActivity[] main) {
		// MainActivity is passed back through the array, so the caller gets both activities from
		// one call.
		main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main[0]);
		entry.findViewById(R.id.btn_entry_login).performClick();
		// The login form appears only after the click, so the test waits for its button.
		TestHost.waitFor("the login page", 5000, () -> entry.findViewById(R.id.btn_login) != null);
		return entry;
	}

	static void type(EntryPageActivity entry, String name, String password) {
		((EditText) entry.findViewById(R.id.txt_login)).setText(name);
		((EditText) entry.findViewById(R.id.txt_password)).setText(password);
	}

	/**
	 * "%064x" pads the hex to 64 digits because BigInteger drops leading zeros. A digest starting
	 * with 0x0a would otherwise lose its first digit.
	 */
	static String sha256(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new BigInteger(1, d));
	}

	@Test
	public void anAccountLogsInAtOsakaWithAHashOfTheLowerCasedNameAndSavesItsCredentials() throws Exception {
		TestHost.startStandIns();
		MainActivity[] main = new MainActivity[1];
		EntryPageActivity entry = openLoginPage(main);
		// the server knows "hanako": the hash is taken over the lower-cased name
		type(entry, "Hanako", "hanako24");
		((RadioButton) ((RadioGroup) entry.findViewById(R.id.radio_group_dojo)).getChildAt(1)).setChecked(true);
		((CheckBox) entry.findViewById(R.id.savingAuth)).setChecked(true);
		entry.findViewById(R.id.btn_login).performClick();
		TestHost.waitFor("the account login", 10000, entry::isFinishing);
		// Once the entry page finishes, its result is handed to MainActivity, which then connects
		// and enters the lobby.
		TestHost.returnResult(entry, main[0]);
		Lanrinia24App app = Lanrinia24App.getInstance();
		TestHost.waitFor("the lobby", 10000, () -> app.getMatchSession().getUser() != null);
		assertEquals("hanako", app.getMatchSession().getUser().getName());
		// Child 1 of the dojo radio group, checked above, leads to OSAKA.
		assertEquals("OSAKA", app.getDojoName());
		assertFalse("an account is not a guest of the free room", app.isNormalMode());
		assertTrue(app.getFlag("SvAu", false));
		// The login name keeps its typed casing for the next login, while the server reports the
		// lower-cased name.
		assertEquals("Hanako", app.getLoginName());
		assertEquals("hanako24", app.getPlayerPassword());
		// The stored hash covers "24", the lower-cased name and the password, joined with no
		// separator.
		assertEquals(sha256("24hanakohanako24"), app.getStringPref("HdPw"));
		try (ProtocolClient other = new ProtocolClient("OSAKA")) {
			other.loginGuest("1D");
			other.send("cmd", "GET_NAMES");
			JSONObject names = other.await("NAMES", 5000);
			// A guest on the same dojo sees hanako among the online names, which shows the login
			// reached that dojo.
			assertTrue(names.toString(), names.getJSONArray("names").toString().contains("\"hanako\""));
		}
	}

	@Test
	public void aWrongPasswordAnEmptyNameAndALoginHeldElsewhereEachEndInTheirMessage() throws Exception {
		TestHost.startStandIns();
		MainActivity[] main = new MainActivity[1];
		EntryPageActivity entry = openLoginPage(main);
		type(entry, "taro", "wrong");
		entry.findViewById(R.id.btn_login).performClick();
		String deny = entry.getString(R.string.AlertLoginFailDeny);
		TestHost.waitFor("the refusal", 10000, () -> Dialogs.showing(deny));
		// Pressing OK dismisses the refusal, so the next wait sees a new dialog and not this one.
		Dialogs.press(deny, android.content.DialogInterface.BUTTON_POSITIVE);

		type(entry, "", "taro24");
		entry.findViewById(R.id.btn_login).performClick();
		TestHost.waitFor("the refusal of an empty name", 10000, () -> Dialogs.showing(deny));
		Dialogs.press(deny, android.content.DialogInterface.BUTTON_POSITIVE);

		// taro is logged in on another device: EXIST, one automatic retry, then the message
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.login("taro", "taro24");
			type(entry, "taro", "taro24");
			entry.findViewById(R.id.btn_login).performClick();
			TestHost.waitFor("the logged-in-elsewhere message", 10000,
					() -> Dialogs.showing(entry.getString(R.string.TellReconnectForExistUserLogout)));
			// The entry page stays open after this message.
			assertFalse(entry.isFinishing());
		}
	}
}
