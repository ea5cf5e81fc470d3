/*
 * Drives the entry screen through a guest login at the strongest rank, then checks that the hub
 * shows the matching lobby class and that the server holds that rank for the guest. The entry
 * screen finishes on success and its result is handed back to the hub by hand; the test then waits
 * for the session user to appear. A second protocol client reads the guest's record from the
 * server side, so the rank is checked there and not only in app state.
 */
package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import jp.brilavia.shogi24.activities.EntryPageActivity;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
	@Test
	public void aGuestOfTheChosenStrengthLandsInTheLobbyClassOfThatStrength() throws Exception {
		TestHost.startStandIns();
		// the strongest choice (the first radio button, rank_names[0] = 1D) belongs to the dan class (block_names[3] = DAN)
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main);
		RadioGroup ranks = entry.findViewById(R.id.selection_rank);
		RadioButton dan = (RadioButton) ranks.getChildAt(0);
		assertEquals(entry.getString(R.string.label_dan), dan.getText().toString());
		dan.performClick();
		// The click must really check the button, or the guest login below would go out with some
		// other rank.
		assertEquals(dan.getId(), ranks.getCheckedRadioButtonId());
		entry.findViewById(R.id.btn_login_as_guest).performClick();
		// The entry screen finishes itself once the guest login succeeds, so isFinishing marks the
		// end of that round trip.
		TestHost.waitFor("the guest login", 10000, entry::isFinishing);
		// Robolectric does not pass activity results on by itself, so the entry screen's result is
		// fed to the hub here.
		TestHost.returnResult(entry, main);
		TestHost.waitFor("the lobby", 10000, () -> Lanrinia24App.getInstance().getMatchSession().getUser() != null);
		Lanrinia24App app = Lanrinia24App.getInstance();
		String name = app.getMatchSession().getUser().getName();
		assertTrue(app.isGuest());
		assertEquals("TOKYO", app.getDojoName());
		// Position 3 of the class spinner is the dan class that the rank above belongs to.
		assertEquals(3, ((Spinner) main.findViewById(R.id.playersClass)).getSelectedItemPosition());
		// try-with-resources closes the second client even when an assertion fails; it logs in as
		// a guest of its own before asking for the app's user.
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.loginGuest("1D");
			other.send("cmd", "GET_USER", "name", name);
			JSONObject user = other.await("USER", 5000).getJSONObject("user");
			// The server's record must hold "1D" in field "d", the rank behind the radio button
			// that was picked.
			assertEquals("1D", user.getString("d"));
		}
	}
}
