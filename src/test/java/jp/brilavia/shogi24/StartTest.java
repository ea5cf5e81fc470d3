/*
 * Launches the app with no session and checks that MainActivity asks for EntryPageActivity for a
 * result. It then starts that screen and waits until its guest game count view shows the value
 * from server info.
 */
package jp.brilavia.shogi24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void withoutSessionTheLauncherOpensTheEntryScreenWithServerInfo() {
		TestHost.startStandIns();
		assertTrue(RuntimeEnvironment.getApplication() instanceof Lanrinia24App);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// peek leaves the intent queued, so startNext below can still take it.
		assertEquals(EntryPageActivity.class.getName(),
				shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());

		EntryPageActivity entry = TestHost.startNext(main);
		TextView guestGames = entry.findViewById(R.id.NumberOfGamesDailyLimitGuest);
		// waitFor runs the main looper between checks, so the reply can reach the view.
		TestHost.waitFor("the guest game count from server info", 10000,
				() -> guestGames.getText().toString().contains("5"));
	}
}
