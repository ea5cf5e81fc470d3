/*
 * Follows the app-rating prompts that appear when the main screen is resumed. Each test sets the
 * APN counter, leaves and returns to MainActivity, picks stars in ASODialogFragment and checks the
 * /review and /feedback reports recorded by the webApi of the returned StandIns. A low rating
 * leads on to FeedbackDialogFragment and a full rating does not. Moving ALD back and setting ASW
 * later brings up StoreReviewFragment, whose positive button opens the store URL. The controller
 * field lets comeBack drive the same activity through its lifecycle.
 */
package jp.brilavia.shogi24.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
	/**
	 * Fails with the tag as its message when no fragment of that tag is attached, so a missing
	 * prompt names itself.
	 */
	static AlertDialog dialog(MainActivity main, String tag) {
		DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		return (AlertDialog) fragment.getDialog();
	}

	/** Leaves the main screen and comes back to it, as after a game. */
	private ActivityController<MainActivity> controller;

	/**
	 * Pause, stop, restart and resume take the activity through the return path, which is where
	 * the prompts are checked.
	 */
	void comeBack() {
		controller.pause().stop();
		controller.restart();
		controller.resume();
		TestHost.pump(300);
	}

	/**
	 * Waits until some recorded report starts with the path, then returns the first such report so
	 * the caller can search its body.
	 */
	static String report(StandIns standIns, String path) {
		TestHost.waitFor(path, 10000, () -> standIns.webApi.reports().stream().anyMatch(r -> r.startsWith(path)));
		List<String> reports = standIns.webApi.reports();
		for (String r : reports)
			if (r.startsWith(path))
				return r;
		return null;
	}

	@Test
	public void aLowRatingAsksForFeedbackAndSendsIt() {
		StandIns standIns = TestHost.startStandIns();
		controller = TestHost.loginWithAccountKeepingController("taro", "taro24", false);
		MainActivity main = controller.get();
		// ten rated games played: the prompt is due
		Lanrinia24App.getInstance().putIntPref("APN", 10);
		comeBack();
		AlertDialog rating = dialog(main, "ASODialogFragment");
		rating.findViewById(R.id.starButton2).performClick();
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(300);
		String review = report(standIns, "/review");
		// Two stars send rating "2" together with the account name.
		assertTrue(review, review.contains("\"rating\":\"2\"") && review.contains("\"name\":\"taro\""));

		AlertDialog feedback = dialog(main, "FeedbackDialogFragment");
		((EditText) feedback.findViewById(R.id.feedbackText)).setText("Timer is hard to read & pieces too small #2 +50%");
		feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(300);
		String sent = report(standIns, "/feedback");
		assertTrue(sent, sent.contains("\"text\":\"Timer is hard to read & pieces too small #2 +50%\"") && sent.contains("\"name\":\"taro\""));
	}

	@Test
	public void aFullRatingIsReviewedAndAWeekLaterTheStorePromptOpensTheStore() {
		StandIns standIns = TestHost.startStandIns();
		controller = TestHost.loginWithAccountKeepingController("taro", "taro24", false);
		MainActivity main = controller.get();
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.putIntPref("APN", 20);
		comeBack();
		AlertDialog rating = dialog(main, "ASODialogFragment");
		rating.findViewById(R.id.starButton5).performClick();
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(300);
		assertTrue(report(standIns, "/review").contains("\"rating\":\"5\""));
		// Five stars skip the feedback step.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("FeedbackDialogFragment"));

		// a week on, after another game (ASW), the store prompt is due
		app.putLongPref("ALD", app.getLongPref("ALD") - 8L * 24 * 3600 * 1000);
		app.putBoolPref("ASW", true);
		comeBack();
		// With both prompts due, ASODialogFragment is not shown again and only the store prompt
		// appears.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("ASODialogFragment"));
		dialog(main, "StoreReviewFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.pump(200);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(main.getString(R.string.store_url), store.getDataString());
	}
}
