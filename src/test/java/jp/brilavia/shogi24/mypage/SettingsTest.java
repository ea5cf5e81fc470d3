/*
 * Checks that the settings screen on the my-page tab saves each control to its app preference and
 * shows the saved value when it is opened again. The CHECKS and KEYS arrays pair the check boxes
 * with their preference keys. The second test covers how the controls enable and disable one
 * another, and how a small saved-record limit is raised. Changes are saved when closeout is
 * pressed.
 */
package jp.brilavia.shogi24.mypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * CHECKS and KEYS are parallel arrays of nine: the box at each index is saved under the key at
	 * the same index, so their order and length must match.
	 */
	static final int[] CHECKS = { R.id.check_audible, R.id.check_use_ringvol, R.id.check_confirm_move,
			R.id.check_refuse_rdiff_challenge, R.id.check_refuse_dtime_challenge, R.id.check_identify_blitz,
			R.id.check_cont_watch, R.id.check_sleepless, R.id.check_black_downside };
	static final String[] KEYS = { "AdPl", "SnTp", "MvCf", "ArBr", "ArBt", "IdBz", "AtWt", "SlWt", "BlDs" };

	static View openSettings(MainActivity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		TestHost.pump(200);
		main.findViewById(R.id.openSettings).performClick();
		TestHost.pump(300);
		return main.findViewById(R.id.largeFragmentContainer);
	}

	@Test
	public void everySettingIsSavedAndShownAgainWhenTheScreenReopens() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		Lanrinia24App app = Lanrinia24App.getInstance();
		View screen = openSettings(main);
		// Each box is set to the opposite of its current state, so the test proves saving whatever
		// the defaults are.
		boolean[] wanted = new boolean[CHECKS.length];
		for (int i = 0; i < CHECKS.length; i++) {
			CheckBox check = screen.findViewById(CHECKS[i]);
			wanted[i] = !check.isChecked();
			check.setChecked(wanted[i]);
		}
		((Spinner) screen.findViewById(R.id.choice_koma)).setSelection(2);
		((Spinner) screen.findViewById(R.id.choice_ban)).setSelection(1);
		RadioGroup rdiffs = screen.findViewById(R.id.radio_rdiffs);
		// The first radio button stands for a rating difference of 200, as the ArRd assertion
		// below shows.
		rdiffs.check(rdiffs.getChildAt(0).getId());
		((SeekBar) screen.findViewById(R.id.seekbar_volume)).setProgress(9);
		((EditText) screen.findViewById(R.id.max_saved_kifus)).setText("300");
		// The pump delivers the pending text and progress changes before closeout saves them.
		TestHost.pump(300);
		screen.findViewById(R.id.closeout).performClick();
		TestHost.pump(300);

		for (int i = 0; i < KEYS.length; i++)
			assertEquals(KEYS[i], wanted[i], app.getBoolPref(KEYS[i]));
		assertEquals(2, app.getIntPref("PgIx"));
		assertEquals(1, app.getIntPref("BgIx"));
		assertEquals(200, app.getIntPref("ArRd"));
		assertEquals(9, app.getIntPref("SnVl"));
		assertEquals(300, app.getIntPref("MxSr"));

		// Reopening builds a new screen, so what it shows can only come from the saved
		// preferences.
		screen = openSettings(main);
		for (int i = 0; i < CHECKS.length; i++)
			assertEquals(KEYS[i], wanted[i], ((CheckBox) screen.findViewById(CHECKS[i])).isChecked());
		assertEquals(2, ((Spinner) screen.findViewById(R.id.choice_koma)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) screen.findViewById(R.id.choice_ban)).getSelectedItemPosition());
		rdiffs = screen.findViewById(R.id.radio_rdiffs);
		assertEquals(rdiffs.getChildAt(0).getId(), rdiffs.getCheckedRadioButtonId());
		assertEquals(9, ((SeekBar) screen.findViewById(R.id.seekbar_volume)).getProgress());
		assertEquals("300", ((EditText) screen.findViewById(R.id.max_saved_kifus)).getText().toString());
	}

	@Test
	public void theSoundSwitchesGateTheVolumeAndASmallRecordLimitIsRaisedTo105() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		View screen = openSettings(main);
		CheckBox audible = screen.findViewById(R.id.check_audible);
		CheckBox ring = screen.findViewById(R.id.check_use_ringvol);
		View volume = screen.findViewById(R.id.seekbar_volume);
		audible.setChecked(true);
		ring.setChecked(false);
		// The volume bar is enabled only while sound is on and the ring volume is not used.
		assertTrue(volume.isEnabled());
		ring.setChecked(true);
		assertFalse(volume.isEnabled());
		audible.setChecked(false);
		// Turning sound off disables the ring-volume box as well.
		assertFalse(ring.isEnabled());
		CheckBox rdiff = screen.findViewById(R.id.check_refuse_rdiff_challenge);
		rdiff.setChecked(false);
		// Unchecking refuse-by-rating-difference disables its radio choices.
		assertFalse(((RadioGroup) screen.findViewById(R.id.radio_rdiffs)).getChildAt(0).isEnabled());

		((EditText) screen.findViewById(R.id.max_saved_kifus)).setText("50");
		screen.findViewById(R.id.closeout).performClick();
		TestHost.pump(300);
		// A limit of 50 is saved as 105.
		assertEquals(105, Lanrinia24App.getInstance().getIntPref("MxSr"));
	}
}
