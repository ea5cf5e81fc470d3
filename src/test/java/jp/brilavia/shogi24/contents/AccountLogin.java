package jp.brilavia.shogi24.contents;

import android.widget.EditText;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.robolectric.android.controller.ActivityController;

/** TestHost.loginWithAccount (Tokyo) that keeps the main screen's controller, to leave and come back to it. */
final class AccountLogin {
	private AccountLogin() {
	}

	static ActivityController<MainActivity> login(String name, String password) {
		ActivityController<MainActivity> main = TestHost.launch();
		EntryPageActivity entry = TestHost.startNext(main.get());
		main.pause().stop();
		entry.findViewById(R.id.btn_entry_login).performClick();
		TestHost.waitFor("the login page", 5000, () -> entry.findViewById(R.id.btn_login) != null);
		((EditText) entry.findViewById(R.id.txt_login)).setText(name);
		((EditText) entry.findViewById(R.id.txt_password)).setText(password);
		entry.findViewById(R.id.btn_login).performClick();
		TestHost.waitFor("the account login", 10000, entry::isFinishing);
		TestHost.backTo(main, entry);
		TestHost.waitFor("the lobby", 10000, () -> Lanrinia24App.getInstance().isDojoSelected());
		TestHost.pump(500);
		return main;
	}
}
