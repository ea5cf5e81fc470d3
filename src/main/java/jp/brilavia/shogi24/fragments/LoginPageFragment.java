/*
 * Runs the login form. open() passes an optional user name and password as arguments. onCreateView
 * fills the fields from those arguments or, when no name was given, from saved credentials if the
 * SvAu flag is set. login() grants two attempts and calls submitLogin, which reads the fields and
 * the chosen branch and hands them, with loginResultReceiver, to EntryPageActivity. onLoginResult
 * reads the server's reply: on "EXIST" it retries while attempts remain, and otherwise it shows
 * the matching error text.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.EntryPageActivity;

import app.net.LoginResultListener;

public class LoginPageFragment extends Fragment  {

	final static d_2 LOG = new d_2(LoginPageFragment.class);

	/**
	 * Listens only for "LOGIN_RESULT" replies; removed again in onStop so it can't outlive this
	 * fragment.
	 */
	private final LoginResultListener loginResultReceiver = new ServerReplyHandler(this, new String[] { "LOGIN_RESULT" },
			2);

	/**
	 * Submits still allowed: set to 2 by login() and reduced by each submitLogin, so one press
	 * sends at most two requests.
	 */
	int loginAttemptsLeft;

	/**
	 * Replaces whatever is in fullScreen with a new page tagged "LoginPageFragment", the tag
	 * onLoginResult uses to find it again.
	 */
	public static void open(final FragmentManager manager, final String userName, final String password) {
		final Bundle args = new Bundle();
		args.putString("name", userName);
		args.putString("password", password);
		final Fragment pageFragment = new LoginPageFragment();
		pageFragment.setArguments(args);

		final FragmentTransaction transaction = manager.beginTransaction();

		transaction.replace(R.id.fullScreen, pageFragment, "LoginPageFragment");
		transaction.addToBackStack("GameRecordListFragment");
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Login button: one attempt plus the automatic retry on "EXIST" (see onLoginResult).
	 */
	final void login() {
		loginAttemptsLeft = 2;
		submitLogin();
	}

	public final boolean submitLogin() {
		// Returns false once no attempts remain; onLoginResult takes that as the cue to show the
		// "EXIST" error.
		if (loginAttemptsLeft == 0) return false;
		final View root = getView();
		final String userName = ((EditText)root.findViewById(R.id.txt_login)).getText().toString();
		final String password = ((EditText)root.findViewById(R.id.txt_password)).getText().toString();
		// Any state other than the Tokyo button being checked is sent as "OSAKA".
		final String branch = ((RadioButton) root.findViewById(R.id.radio_button_tokyodojo)).isChecked()?"TOKYO":"OSAKA";
		// The count drops before the send, so an attempt is used up even when the host is not
		// EntryPageActivity and nothing is sent.
		--loginAttemptsLeft;
		final FragmentActivity ctx = getActivity();
		if (ctx instanceof EntryPageActivity) {
			((EntryPageActivity) ctx).loginWithPassword(loginResultReceiver, userName, password, branch);
		}
		// true only means an attempt was spent, not that the login succeeded.
		return true;
	}
	
	final void onLoginResult(final org.json.JSONObject params) {
		String errorDialogMessage = "";
		// optString gives "" when ngReason is absent, so no branch matches and the dialog opens
		// with an empty message.
		final String reason = params.optString("ngReason");
		
		LOG.getClass();
		
		if (reason.equals("DENY")) {
			errorDialogMessage = getString(R.string.AlertLoginFailDeny);
		}
		else if (reason.equals("MAXUSERS")) {
			errorDialogMessage = getString(R.string.MaxUsersError);
		}
		else if (reason.equals("EXIST")) {
			final LoginPageFragment page = (LoginPageFragment)getFragmentManager().findFragmentByTag("LoginPageFragment");
			// Trace: login() sets 2, the first submit leaves 1, a first "EXIST" resubmits and
			// leaves 0 and returns here. A second "EXIST" gets false and falls through to the
			// error text.
			if (page != null && page.submitLogin()) return;
			 
			errorDialogMessage = getString(R.string.TellReconnectForExistUserLogout);
		}
		else if (reason.equals("MAINTENANCE")) {
			errorDialogMessage = getString(R.string.AlertLoginFailMaintenance);
		} else if (reason.equals("OLD_VERSION")) {
			errorDialogMessage = "";
		} else if (reason.equals("GUSET_NG")) {
			errorDialogMessage = getString(R.string.GuestLoginNgPleaseMailToWebmaster);
		}
		
		// Reached for every reason except a successful "EXIST" retry; unknown reasons and
		// "OLD_VERSION" both pass an empty message.
		OkDialogFragment.showMessage(getFragmentManager(), errorDialogMessage);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View root =  inflater.inflate(R.layout.login_page, container, false);
		
		final Bundle args = getArguments();
		final String userName = args.getString("name");
		// With no name argument (null or empty), saved credentials are filled in only when the
		// SvAu flag is true; the checkbox mirrors that flag either way.
		if (TextUtils.isEmpty(userName)) {
			final CheckBox cb = ((CheckBox)root.findViewById(R.id.savingAuth));
			final Lanrinia24App app = Lanrinia24App.getInstance();
			final boolean isSavingAuth = app.getFlag("SvAu", false);
			cb.setChecked(isSavingAuth);
			if (isSavingAuth) {
				((EditText)root.findViewById(R.id.txt_login)).setText(app.getLoginName());
				((EditText)root.findViewById(R.id.txt_password)).setText(app.getPlayerPassword());
			}
		} else {
			((EditText)root.findViewById(R.id.txt_login)).setText(userName);
			// A given name is used as is, along with the password argument, and the welcome text
			// names that user.
			final String password = args.getString("password");
			((EditText)root.findViewById(R.id.txt_password)).setText(password);
			((TextView)root.findViewById(R.id.welcome_to_login)).setText(getString(R.string.WelcomeToLogin, userName));
		}

		final TextView passForgetView = (TextView)root.findViewById(R.id.txt_password_forget);

		// The link is assembled as HTML from two string resources; the LinkMovementMethod set
		// below is what makes the link respond to taps.
		final String anchorText = "<a href=\"" +
				getString(R.string.PasswordForgetLink) +
				"\">" +
				getString(R.string.PasswordForgetter) +
				"</a>";

		LOG.getClass();

		passForgetView.setText(Html.fromHtml(anchorText));
		
		passForgetView.setMovementMethod(LinkMovementMethod.getInstance());

		RadioGroup rg = (RadioGroup) root.findViewById(R.id.radio_group_dojo);
		// The listener is attached before check, so a selection change made by check reaches it
		// and updates the maintenance notice.
		rg.setOnCheckedChangeListener(new RadioCheckListener(this, root));
		rg.check(R.id.radio_button_tokyodojo);

		root.findViewById(R.id.btn_login).setOnClickListener(new FragmentClickListener(7, this));

		return root;
	}

	@Override
	public final void onStop() {
		super.onStop();
		// The receiver is not re-registered in onStart; a later login() passes the same object to
		// loginWithPassword again.
		Lanrinia24App.getInstance().removeLoginListener(loginResultReceiver);
	}
	
}
