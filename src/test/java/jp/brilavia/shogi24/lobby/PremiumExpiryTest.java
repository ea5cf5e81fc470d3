package jp.brilavia.shogi24.lobby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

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
public class PremiumExpiryTest {
	@Test
	public void aPremiumEndingTodayIsAnnouncedAndOnceOverTheUserIsAskedToExtend() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		OffsetDateTime end = OffsetDateTime.now(ZoneOffset.UTC).plusSeconds(40).truncatedTo(ChronoUnit.SECONDS);
		// the purchase server's record, as a test alone may set it
		standIns.webApi.premium("taro", end.toString());
		ActivityController<MainActivity> controller = TestHost.loginWithAccountKeepingController("taro", "taro24", false);
		MainActivity main = controller.get();
		// the premium check after login (PremiumCheckTask, on the app's task thread) makes taro premium
		TestHost.waitFor("the premium check", 10000, () -> !Lanrinia24App.getInstance().isGuest());
		controller.pause().resume(); // the user leaves the app and comes back
		TextView notice = main.findViewById(R.id.maintenanceNotice);
		TestHost.waitFor("the premium notice", 5000,
				() -> notice.isShown() && notice.getText().toString().equals(main.getString(R.string.PremiumExpireToday)));

		// The wall clock must pass the end by a second before the looper is advanced; with 12 s
		// left the test sleeps 13 s, and it never sleeps a negative amount.
		Thread.sleep(Math.max(0, end.toInstant().toEpochMilli() + 1000 - System.currentTimeMillis()));
		// Advancing the main looper by 45 s runs the delayed callbacks posted on it, including
		// whatever reacts to the expiry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		Lobby.waitForMessage(main, main.getString(R.string.AskPostponePremiumLimit));
		assertTrue(Lanrinia24App.getInstance().isGuest());
	}
}
