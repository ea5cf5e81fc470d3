/*
 * Drives the entry page shown before login: it inflates the page, wires its buttons to numbered
 * listener objects, and shows a guest's daily game limit. From the launching intent it either
 * starts account registration, whose result opens the login page with the returned name and
 * password, or shows a startup message. Each start schedules a maintenance refresh, and each stop
 * unregisters loginCallback from the app.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.view.accessibility.ClassLogger;
import androidx.fragment.app.Fragment;

import app.net.LoginResultListener;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountExistActivity;

public class EntryFragment extends Fragment {
	private static final ClassLogger log = new ClassLogger(EntryFragment.class);
	/**
	 * Reply handler for LOGIN_RESULT; it is removed from the app in onStop.
	 */
	public final LoginResultListener loginCallback;
	/** Handed to the MAXUSERS dialog by ServerReplyHandler (mode 1), which does not show it; never set. */
	String userName;
	public EntryFragment() {
		loginCallback = new ServerReplyHandler(this, new String[]{"LOGIN_RESULT"}, 1);
	}

	@Override
	public final void onActivityResult(int request, int result, Intent data) {
		// Request code 2 is the AccountExistActivity launch in onCreateView; any other result, or
		// a cancel, goes to the default handling.
		if (request == 2 && result == Activity.RESULT_OK && data != null) {
			loginWithIntent(data);
		} else {
			super.onActivityResult(request, result, data);
		}
	}

	/**
	 * A null intent opens the login page with empty name and password; otherwise the "name" and
	 * "password" extras prefill it.
	 */
	public final void loginWithIntent(Intent data) {
		if (data != null) {
			LoginPageFragment.open(getParentFragmentManager(), data.getStringExtra("name"), data.getStringExtra("password"));
		} else {
			LoginPageFragment.open(getParentFragmentManager(), null, null);
		}
	}

	public final void showDailyLimit(final View view) {
	    int number_of_games_daily_limit = Lanrinia24App.getInstance().getGuestGameCount();
	    // A count of 0 shows a single space instead of a number; for example 5 gives "5" in both
	    // the general and the guest limit texts.
	    String limitStr = number_of_games_daily_limit == 0 ? " " : Integer.toString(number_of_games_daily_limit);
	    ((TextView)view.findViewById(R.id.numberOfGamesDailyLimit)).setText(getString(R.string.NumberOfGamesDailyLimit, limitStr));
	    ((TextView)view.findViewById(R.id.NumberOfGamesDailyLimitGuest)).setText(getString(R.string.NumberOfGamesDailyLimitGuest, limitStr));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.getClass();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.getClass();
		View view = inflater.inflate(R.layout.entry_page, container, false);

		showDailyLimit(view);

		/* register button event listeners */
		view.findViewById(R.id.imageButtonForHelp).setOnClickListener(new ActionButtonListener(this, 0));
        view.findViewById(R.id.btn_login_as_guest).setOnClickListener(new FragmentClickListener(4, this));
        view.findViewById(R.id.btn_entry_login).setOnClickListener(new ActionClickListener2(5, this));
		view.findViewById(R.id.premium_registration_btn).setOnClickListener(new ActionButtonListener(this, 1));
		/* register button event listeners: finish */

		boolean doRegister = getActivity().getIntent().getBooleanExtra("WILL_REGISTER", false);
		if (doRegister) {
			startActivityForResult(new Intent(getActivity(), AccountExistActivity.class), 2);
		} else {
			Lanrinia24App app = Lanrinia24App.getInstance();
			// A dojo selected in normal mode gets the guest-logout alert instead of any intent
			// message.
			if (app.isDojoSelected() && app.isNormalMode()) {
				OkDialogFragment.showMessage(getParentFragmentManager(), getString(R.string.GuestLogoutAlertMessage));
			} else {
				Intent intent = getActivity().getIntent();
				String title = intent.getStringExtra(Intent.EXTRA_TITLE);
				// A message needs both EXTRA_TITLE and EXTRA_TEXT; ID -1 makes it a plain notice
				// with no result callback.
				if (title != null) {
					String message = intent.getStringExtra(Intent.EXTRA_TEXT);
					if (message != null) {
						OkDialogFragment.show(getParentFragmentManager(), -1, message, title, true);
					}
				}
			}
		}

		return view;
    }

	@Override
	public final void onStart() {
		super.onStart();
		// A delay of 0 runs the refresh as soon as the app scheduler allows, each time the
		// fragment starts.
		Lanrinia24App.getInstance().scheduleDelayed(new MaintenanceRefreshTask(0, this), 0);
	}

	@Override
	public final void onStop() {
		super.onStop();
		// The login listener is removed on stop; it is added by the guest login button
		// (FragmentClickListener case 4 -> EntryPageActivity.loginAsGuest).
		Lanrinia24App.getInstance().removeLoginListener(loginCallback);
	}

	/**
	 * Returns the position, among the RadioGroup's children, of the checked button, so a checked
	 * third child gives 2. It returns 0 when no view exists, the view is not a RadioGroup, or
	 * nothing is checked (-1), so "none" and "first" both give 0.
	 */
	static int getSelectedRank(final EntryFragment self) {
		View f = self.getView();
		if (f != null) {
			View g = f.findViewById(R.id.selection_rank);
			if (g instanceof RadioGroup) {
				RadioGroup c = (RadioGroup) g;
				final int selectedId = c.getCheckedRadioButtonId();
				return selectedId == -1 ? 0 : c.indexOfChild(c.findViewById(selectedId));
			} else {
				return 0;
			}
		}
		return 0;
	}
}
