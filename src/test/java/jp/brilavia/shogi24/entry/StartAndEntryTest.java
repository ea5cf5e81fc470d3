package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.OffsetDateTime;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartAndEntryTest {
	/** The app process ends (connection gone) and starts again, reading its saved preferences. */
	static MainActivity restartApp() {
		Lanrinia24App app = Lanrinia24App.getInstance();
		// The connection is stopped first, so the rerun onCreate starts without a live session, as
		// a new process would.
		app.stopConnection();
		app.onCreate();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void withSavedCredentialsTheAppLogsInAgainByItself() throws Exception {
		TestHost.startStandIns();
		// the first run writes the defaults of the settings it reads as flags
		assertTrue(Lanrinia24App.getInstance().getBoolPref("MvCf"));
		TestHost.loginWithAccount("kenji", "kenji24", false);

		MainActivity main = restartApp();
		Lanrinia24App app = Lanrinia24App.getInstance();
		// Nothing on screen is touched: the user must appear through the hub's own login.
		TestHost.waitFor("the login again", 10000, () -> app.getMatchSession().getUser() != null);
		assertEquals("kenji", app.getMatchSession().getUser().getName());
		// Null means the hub started no activity, so the entry screen was skipped.
		assertNull("no entry screen", shadowOf(main).getNextStartedActivity());
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.loginGuest("1D");
			other.send("cmd", "GET_USER", "name", "kenji");
			// A second client reads kenji's record from the server, so the check is made from the
			// server side; field "e" must read "L".
			assertEquals("L", other.await("USER", 5000).getJSONObject("user").getString("e"));
		}
	}

	/** The notice shows on the entry screen or on the hub under it (MainActivity.showCloseDialog). */
	static DialogFragment notice(FragmentActivity... screens) {
		// Screens are searched in the given order; the first NoticeDialogFragment found is
		// returned, and null if no screen has one.
		for (FragmentActivity screen : screens) {
			Fragment f = screen.getSupportFragmentManager().findFragmentByTag("NoticeDialogFragment");
			if (f != null)
				return (DialogFragment) f;
		}
		return null;
	}

	@Test
	public void theServerNoticeShowsUntilTheUserAsksNotToSeeItAgain() {
		StandIns standIns = TestHost.startStandIns();
		standIns.webApi.set("alert", "Tonight the lobby closes early.");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main);
		TestHost.waitFor("the notice", 10000, () -> Dialogs.showing("Tonight the lobby closes early."));
		DialogFragment notice = notice(main, entry);
		((CheckBox) notice.getDialog().findViewById(R.id.noMore)).setChecked(true);
		Dialogs.press("Tonight the lobby closes early.", DialogInterface.BUTTON_POSITIVE);
		TestHost.pump(200);

		// the next time the entry screen fetches the same notice, it stays hidden
		main.finish();
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry2 = TestHost.startNext(main2);
		TextView guestGames = entry2.findViewById(R.id.NumberOfGamesDailyLimitGuest);
		// The guest limit text containing 5 shows that the server info has arrived; the pump that
		// follows gives a notice time to appear if one were going to.
		TestHost.waitFor("the server info", 10000, () -> guestGames.getText().toString().contains("5"));
		TestHost.pump(300);
		assertNull(notice(main2, entry2));
		// The remembered notice is stored under CrMd as the MD5 hex of its text, which the next
		// fetch of the same text can match.
		assertEquals(jp.brilavia.shogi24.fragments.NoticeDialogFragment.md5Hex("Tonight the lobby closes early."),
				Lanrinia24App.getInstance().getStringPref("CrMd"));
	}

	@Test
	public void duringMaintenanceOfADojoTheLoginPageSaysSoAndLogsNobodyIn() {
		StandIns standIns = TestHost.startStandIns();
		OffsetDateTime now = OffsetDateTime.now();
		// The window runs from one hour ago to one hour ahead, so the current time falls inside it
		// whenever the test runs.
		standIns.webApi.set("maintenance.1", "tokyo " + now.minusHours(1) + " " + now.plusHours(1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main);
		TextView guestGames = entry.findViewById(R.id.NumberOfGamesDailyLimitGuest);
		TestHost.waitFor("the server info", 10000, () -> guestGames.getText().toString().contains("5"));
		entry.findViewById(R.id.btn_entry_login).performClick();
		TestHost.waitFor("the login page", 5000, () -> entry.findViewById(R.id.btn_login) != null);

		TextView notice = entry.findViewById(R.id.maintenanceNotice);
		// With the default dojo selected, the login page shows the maintenance notice before any
		// login attempt.
		assertEquals(View.VISIBLE, notice.getVisibility());
		AccountLoginTest.type(entry, "taro", "taro24");
		entry.findViewById(R.id.btn_login).performClick();
		TestHost.waitFor("the maintenance message", 5000,
				() -> Dialogs.showing(entry.getString(R.string.AlertLoginFailMaintenance)));
		// The extra second gives a login time to finish if one were wrongly under way, so the two
		// checks below mean something.
		TestHost.pump(1000);
		assertFalse(entry.isFinishing());
		assertFalse(Lanrinia24App.getInstance().isDojoSelected());

		// Osaka is open
		((RadioButton) ((RadioGroup) entry.findViewById(R.id.radio_group_dojo)).getChildAt(1)).setChecked(true);
		assertEquals(View.GONE, notice.getVisibility());
		entry.findViewById(R.id.btn_login).performClick();
		// The entry screen finishes on a successful login, here at Osaka.
		TestHost.waitFor("the login at Osaka", 10000, entry::isFinishing);
		assertTrue(Lanrinia24App.getInstance().isDojoSelected());
	}
}
