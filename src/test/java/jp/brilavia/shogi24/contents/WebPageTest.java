/*
 * Tests the WebViewClient of the contents pages by calling its callbacks directly. It covers the
 * progress fragment shown while a page loads, HTTP authentication by host, reload, load errors,
 * and which URLs leave the WebView for other apps. The first test uses the info page and the
 * POSTed menjo page, both opened through ContentsTest. The second uses the weekly dojo page that
 * tab 3 opens and the OwSc preference that page sets after a load. Each client is taken from the
 * WebView's Robolectric shadow once the page fragment is in the top slot.
 */
package jp.brilavia.shogi24.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric's WebView loads nothing: the tests call the page's WebViewClient as the WebView would. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	static WebView webView(MainActivity main) {
		Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop);
		return top.getView().findViewById(R.id.webView1);
	}

	/**
	 * A ProgressFragment stays attached from the moment a page is opened or reloaded until
	 * onPageFinished.
	 */
	static boolean connecting(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("ProgressFragment") != null;
	}

	@Test
	public void aPageLoadsAnswersHttpAuthReloadsAndHandsMailAndOtherSitesToOtherApps() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		ViewGroup[] lists = ContentsTest.openMenu(main);
		ContentsTest.open(main, (TextView) lists[0].getChildAt(0));
		WebView web = webView(main);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = main.getString(R.string.jsamobile_info);
		assertTrue(connecting(main));
		client.onPageStarted(web, url, null);
		// The handler is an anonymous subclass, so it writes its results into small arrays that
		// the test reads afterwards.
		String[] credentials = new String[2];
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				credentials[0] = user;
				credentials[1] = password;
			}
		}, "127.0.0.1", "pages");
		// A request from the page's own host is answered with the credentials for that realm.
		assertEquals("info", credentials[0]);
		assertEquals("info24", credentials[1]);
		// a page of another host (e.g. reached by a redirect) gets no credentials: its request is cancelled
		String[] sent = new String[1];
		boolean[] cancelled = new boolean[1];
		client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
			@Override
			public void proceed(String user, String password) {
				sent[0] = user;
			}

			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, "other.example.org", "pages");
		// For the other host, proceed was never called and cancel was.
		assertNull(sent[0]);
		assertTrue(cancelled[0]);
		client.onPageFinished(web, url);
		TestHost.pump(200);
		assertFalse(connecting(main));

		// The refresh button reloads the same URL and brings the ProgressFragment back.
		main.findViewById(R.id.btn_list_update1).performClick();
		TestHost.pump(200);
		assertTrue(connecting(main));
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		client.onPageStarted(web, url, null);
		// A host lookup error on this page still ends the progress and leaves the page open,
		// unlike the dojo page in the next test.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		client.onPageFinished(web, url);
		TestHost.pump(200);
		assertFalse(connecting(main));
		assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.contentsFragmentTop));

		// Returning true means the client handled the mailto link itself. It starts ACTION_SENDTO
		// with a body built from WithHandleName and the user name.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.org"));
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(main.getString(R.string.WithHandleName, "taro"), mail.getStringExtra(Intent.EXTRA_TEXT));
		main.onBackPressed();
		TestHost.pump(200);

		// the menjo page (POSTed) keeps its own host in the WebView and hands other sites to other apps
		ContentsTest.open(main, (TextView) lists[0].getChildAt(2));
		web = webView(main);
		client = shadowOf(web).getWebViewClient();
		// Returning false lets the WebView load pages of its own host, and no activity is started
		// for them.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pages/jsa_menjo_done"));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example.org/news"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://other.example.org/news", outside.getDataString());
	}

	@Test
	public void theWeeklyDojoPageClosesOnALoadErrorAndComesBackAWeekAfterALoad() {
		TestHost.startStandIns();
		MainActivity main = TestHost.loginWithAccount("taro", "taro24", false);
		FragmentManager fm = main.getSupportFragmentManager();
		ContentsTest.tabs(main).setCurrentTab(3);
		TestHost.pump(300);
		WebView web = webView(main);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = main.getString(R.string.jsamobile_dojo);
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		long next = Lanrinia24App.getInstance().getLongPref("OwSc");
		// 6 × 24 × 3600 × 1000 = 518,400,000 ms, so after a clean load OwSc lies more than six
		// days ahead.
		assertTrue(next > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);
		assertEquals("Dojo", fm.findFragmentById(R.id.contentsFragmentTop).getTag());

		client.onPageStarted(web, url, null);
		// The same page now fails to load. The client shows OkDialogFragment0, closes the page and
		// returns to tab 0.
		client.onReceivedError(web, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "ssl", url);
		client.onPageFinished(web, url);
		TestHost.pump(300);
		assertNotNull(fm.findFragmentByTag("OkDialogFragment0"));
		assertNull(fm.findFragmentById(R.id.contentsFragmentTop));
		assertEquals(0, ContentsTest.tabs(main).getCurrentTab());
		// OwSc keeps the value set by the earlier load, so a failed load does not move the next
		// showing.
		assertEquals(next, Lanrinia24App.getInstance().getLongPref("OwSc"));
	}
}
