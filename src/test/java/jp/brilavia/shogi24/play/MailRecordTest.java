/*
 * Plays one move on each side, resigns, then picks the game menu's mail item and checks the intent
 * it starts. That intent must be a SENDTO with a mailto address, a subject naming both players,
 * and a body that holds the app's move turned to the side the app played.
 */
package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.R;

/** Job: the game menu mails the record of the finished game. */
@RunWith(RobolectricTestRunner.class)
public class MailRecordTest {
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void afterTheGameTheMenuMailsItsRecordNamingBothPlayers() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		// When the app plays white the opponent opens, so the app's move is always second in that
		// case.
		if (!h.appIsBlack())
			h.opponentMoves("-8384FU");
		h.move(h.mine(7, 7), h.mine(7, 6));
		h.movedToOpponent();
		h.play.findViewById(R.id.resign).performClick();
		h.clickDialog("OkCancelDialogFragment2", DialogInterface.BUTTON_POSITIVE);
		// Waiting for this dialog holds the test until the page has handled the resignation.
		h.dialog("OkDialogFragment4");

		shadowOf(h.play).clickMenuItem(R.id.play_menu_mailKifu);
		// Robolectric queues the intents an activity starts; this takes the one the menu item
		// started.
		Intent mail = shadowOf(h.play).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// The app's own name comes from START_GAME under blackName or whiteName by its side; the
		// subject is the failure message.
		assertTrue(subject, subject.contains(h.opponentName) && subject.contains(h.start.getString(h.appIsBlack() ? "blackName" : "whiteName")));
		// For a white app, turned maps "+7776FU" to "-3334FU": each digit d becomes 10 - d.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(h.turned("+7776FU")));
	}
}
