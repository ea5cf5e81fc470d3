/*
 * Checks two links that work before any login. The first entry of the help list loads the manual
 * URL into a WebView. The login page's forgotten-password text holds exactly one link, which
 * starts a browser VIEW intent. Both screens are fragments inside the entry activity, so the help
 * fragment is popped off the back stack before the test moves on to the login page.
 */
package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpBeforeLoginTest {
	@Test
	public void theForgottenPasswordLinkOpensItsPageAndTheHelpListOpensTheManual() {
		TestHost.startStandIns();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EntryPageActivity entry = TestHost.startNext(main);

		// help, reached from the entry screen without logging in: only the help list shows
		entry.findViewById(R.id.imageButtonForHelp).performClick();
		// The help list is filled after the click returns, so the test polls until the layout
		// exists and has at least one child.
		TestHost.waitFor("the help list", 5000, () -> {
			ViewGroup list = entry.findViewById(R.id.listLayout2);
			return list != null && list.getChildCount() > 0;
		});
		ViewGroup help = entry.findViewById(R.id.listLayout2);
		help.getChildAt(0).performClick();
		TestHost.waitFor("the manual page", 5000, () -> entry.findViewById(R.id.webView1) != null);
		WebView page = entry.findViewById(R.id.webView1);
		// Robolectric's WebView shadow records the URL it was asked to load, so comparing that
		// with the manual_url resource is enough.
		assertEquals(entry.getString(R.string.manual_url), shadowOf(page).getLastLoadedUrl());

		// Back to the entry screen, on to the login page and its forgotten-password link
		entry.getSupportFragmentManager().popBackStackImmediate("ContentsFragment", 1);
		// Lets the pop and any posted work finish before the login button is clicked.
		TestHost.pump(200);
		entry.findViewById(R.id.btn_entry_login).performClick();
		TestHost.waitFor("the login page", 5000, () -> entry.findViewById(R.id.txt_password_forget) != null);
		TextView forgot = entry.findViewById(R.id.txt_password_forget);
		// The link is a URLSpan inside the text rather than a click listener on the view, so it is
		// found through the text's spans.
		URLSpan[] links = ((Spanned) forgot.getText()).getSpans(0, forgot.length(), URLSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(forgot);
		// Robolectric records started intents instead of launching them; getNextStartedActivity
		// returns the one the span's click sent.
		Intent browser = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(entry.getString(R.string.PasswordForgetLink), browser.getDataString());
	}
}
