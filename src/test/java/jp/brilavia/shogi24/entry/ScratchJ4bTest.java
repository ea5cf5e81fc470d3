package jp.brilavia.shogi24.entry;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchJ4bTest {
	@Test public void a() throws Exception { run(); }
	@Test public void b() throws Exception { run(); }
	@Test public void c() throws Exception { run(); }
	@Test public void d() throws Exception { run(); }
	@Test public void e() throws Exception { run(); }

	void run() throws Exception {
		TestHost.startStandIns();
		TestHost.loginWithAccount("taro", "taro24", false);
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.stopConnection();
		try (ProtocolClient other = new ProtocolClient("TOKYO")) {
			other.login("taro", "taro24");
			app.onCreate();
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			String expected = main.getString(R.string.ExistLogoutMessage);
			long t0 = System.currentTimeMillis();
			for (int i = 0; i < 30 && !Dialogs.showing(expected); i++)
				TestHost.pump(250);
			System.err.println("J4b notice " + Dialogs.showing(expected) + " after " + (System.currentTimeMillis() - t0) + " mode " + app.getMode());
		}
	}
}
