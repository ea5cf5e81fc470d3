/*
 * Opens the settings screen from the game menu of a started room-F game, flips the move-confirm
 * checkbox and checks that the preference changes at once, that the screen fills the window and
 * that its close button removes it. It also checks that the keep-screen-on preference has set the
 * window flag on the play page.
 */
package jp.brilavia.shogi24.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;

/** Job (issue 10): the settings screen opened from the game menu saves what is changed there; keep screen on holds the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuSettingsTest {
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void theGameMenuOpensTheSettingsAndAChangeIsSaved() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		// keep screen on (SlWt, on by default) holds the game screen on
		assertTrue(Lanrinia24App.getInstance().getBoolPref("SlWt"));
		// Masking the window's flag bits with FLAG_KEEP_SCREEN_ON gives nonzero only when the page
		// has set that flag.
		assertTrue((h.play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// MvCf is read before the click, so the later assertion expects its opposite whatever the
		// stored default is.
		boolean confirm = Lanrinia24App.getInstance().getBoolPref("MvCf");

		shadowOf(h.play).clickMenuItem(R.id.menu_settings);
		// The pause lets the menu's dialog fragment be added before it is looked up by its tag.
		TestHost.pump(300);
		DialogFragment settings = (DialogFragment) h.childFragments().findFragmentByTag("FullScreenDialogFragment");
		assertNotNull(settings);
		Dialog dialog = settings.getDialog();
		// MATCH_PARENT in both width and height is what makes this dialog fill the window.
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().height);
		((CheckBox) dialog.findViewById(R.id.check_confirm_move)).performClick();
		// The preference is already written by the click alone, with the dialog still open.
		assertEquals(!confirm, Lanrinia24App.getInstance().getBoolPref("MvCf"));

		dialog.findViewById(R.id.closeout).performClick();
		TestHost.pump(300);
		// After the close button and a pause, the tag no longer resolves in the page's child
		// fragment manager.
		assertEquals(null, h.childFragments().findFragmentByTag("FullScreenDialogFragment"));
	}
}
