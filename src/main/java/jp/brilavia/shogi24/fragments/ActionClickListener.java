/*
 * One click listener class serves many screens. The constructor stores a mode number and a target
 * fragment. onClick switches on the mode, casts the target to the fragment type that mode expects,
 * and runs that screen's action. Each fragment builds its own instance with the mode it needs, so
 * a mode and its target type must match or the cast throws ClassCastException at click time. Modes
 * 0 to 12 have their own cases, and every other value, negative ones included, takes the default
 * web page reload.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.games.ChallengeManager;
import app.ui.BlacklistFragment;
import app.ui.DatePickerFragment;
import app.ui.PageNavigator;

final class ActionClickListener implements View.OnClickListener {
	public final int mode;
	/**
	 * Kept as a plain Fragment and cast only inside each case, so a wrong pairing is not caught at
	 * construction, only when the button is pressed.
	 */
	final Fragment target;

	public ActionClickListener(int mode, Fragment fragment) {
		this.mode = mode;
		this.target = fragment;
	}

	@Override
	public final void onClick(View view) {
		// Only mode 12 reads this.
		boolean pressedYes;
		switch (mode) {
			case 0:
				// Mode 0 is the third star of the rating dialog. The clicked button's parent holds
				// all five stars, so the first three get star_y_64 and the last two star_g_64, and
				// rating becomes 3 to match what is drawn.
				View view2 = (View) view.getParent();
				((ImageButton)view2.findViewById(R.id.starButton)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view2.findViewById(R.id.starButton2)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view2.findViewById(R.id.starButton3)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view2.findViewById(R.id.starButton4)).setImageResource(R.drawable.star_g_64);
				((ImageButton)view2.findViewById(R.id.starButton5)).setImageResource(R.drawable.star_g_64);
				RatingDialogFragment ratingDialogFragment = (RatingDialogFragment)target;
				ratingDialogFragment.rating = 3;
				return;
			case 1:
				AccountExistFragment accountExistFragment = (AccountExistFragment)target;
				FragmentActivity activity = accountExistFragment.getActivity();
				// While billing is busy the tap is ignored and no screen change happens.
				if (AccountInfoActivity.isBillingBusy(activity)) {
					return;
				}
				FragmentActivity accountExistActivity = (AccountExistActivity)activity;
				AccountRegisterFragment registerFragment = new AccountRegisterFragment();
				FragmentTransaction accountTransaction = accountExistActivity.getSupportFragmentManager().beginTransaction();
				accountTransaction.setReorderingAllowed(true);
				// A fresh registration form replaces whatever fills R.id.parent, and
				// addToBackStack lets Back return to the account screen; commitAllowingStateLoss
				// lets this run even after state has been saved.
				accountTransaction.replace(R.id.parent, registerFragment, null);
				accountTransaction.addToBackStack(null);
				accountTransaction.commitAllowingStateLoss();
				return;
			case 2:
				ChallengeDialogFragment challengeDialogFragment = (ChallengeDialogFragment)target;
				// The dialog closes first, whichever branch follows.
				challengeDialogFragment.dismiss();
				ChallengeManager challengeManager = Lanrinia24App.getInstance().getGameManager();
				// When not connected, reconnection is confirmed at once. When connected, it is
				// confirmed only if the countdown has not finished, and that check runs while
				// holding the manager's tick lock, so it is serialized with other code
				// synchronized on that object.
				if (!challengeManager.isConnected()) {
					challengeDialogFragment.getClass();
					MainActivity mainActivity = Lanrinia24App.getInstance().getMainActivity();
					challengeDialogFragment.getArguments().getBoolean("resume");
					mainActivity.onReconnectConfirmed();
				} else {
					synchronized (challengeManager.getTickLock()) {
						if (!challengeManager.isCountdownFinished()) {
							challengeDialogFragment.getClass();
							MainActivity mainActivity = Lanrinia24App.getInstance().getMainActivity();
							challengeDialogFragment.getArguments().getBoolean("resume");
							mainActivity.onReconnectConfirmed();
						}
					}
				}
				return;
			case 3:
				SearchFragment chatInputFragment = (SearchFragment)target;
				// Mode 3 sends the text in edit_chat only while the fragment's activity is alive;
				// otherwise the tap is dropped.
				if (chatInputFragment.isActivityAlive()) {
					chatInputFragment.sendChat((EditText)chatInputFragment.getView().findViewById(R.id.edit_chat));
					return;
				}
				return;
			case 4:
				// Mode 4 chooses by the clicked view's position among its siblings; for example,
				// the fifth child has index 4.
				int indexOfChild = ((ViewGroup)view.getParent()).indexOfChild(view);
				// For guests, index 4 calls e_2.k with the activity instead of opening content,
				// and in normal mode index 2 does the same.
				if (Lanrinia24App.getInstance().isGuest() && indexOfChild == 4) {
					androidx.core.content.e_2.k(((ContentsFragment2)target).getActivity());
					return;
				}
				if (Lanrinia24App.getInstance().isNormalMode() && indexOfChild == 2) {
					ContentsFragment2 contentsFragment2 = (ContentsFragment2)target;
					contentsFragment2.getActivity();
					androidx.core.content.e_2.k(contentsFragment2.getActivity());
					return;
				}
				if (indexOfChild == 2) {
					((ContentsFragment2)target).getActivity();
				}
				ContentsFragment2 contentsFragment = (ContentsFragment2)target;
				// Every other entry opens content number index plus 10, for example index 1 opens
				// 11, titled with the clicked view's text, so the view must be a TextView.
				contentsFragment.showContent(indexOfChild + 10, ((TextView)view).getText().toString(), false);
				return;
			case 5:
				// Mode 5 steps the game one move forward, skipped once the activity is gone.
				GameFragment gameFragment = (GameFragment)target;
				if (!gameFragment.isActivityAlive()) {
					return;
				}
				gameFragment.gameController.seekByAndRefresh(1);
				return;
			case 6:
				ScrollingTextFragment scrollingTextFragment = (ScrollingTextFragment)target;
				// Mode 6 returns to the top, switches to question state and moves back one page.
				// The pre-decrement lowers currentIndex before use: from 3, page 2 is shown.
				scrollingTextFragment.scrollView.scrollTo(0, 0);
				scrollingTextFragment.showingQuestion = true;
				PageNavigator navigator = scrollingTextFragment.pageNavigator;
				int pageIndex = --scrollingTextFragment.currentIndex;
				// The navigator must be a ReconnectListener whose fragment is a
				// ContentListFragment, and that host loads the item JSON at the new index.
				ContentListFragment host = (ContentListFragment)((ReconnectListener)navigator).fragment;
				ContentListFragment.showPage(host, pageIndex, host.getItemJson(pageIndex), 0);
				scrollingTextFragment.updateViews();
				ScrollingTextFragment.logger.getClass();
				ScrollingTextFragment.readCurrentIndex(scrollingTextFragment);
				return;
			case 7:
				Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
				MaintenanceCountFragment maintenanceCountFragment = (MaintenanceCountFragment)target;
				Context context = maintenanceCountFragment.getActivity();
				// Mode 7 builds one MaintenanceSchedule line per dojo from the dojo name and two
				// formatted dates. The first argument of getMaintenanceWindow picks dojo 0 or 1,
				// and the second picks its first or second date.
				String string = context.getString(R.string.MaintenanceSchedule, context.getString(R.string.TokyoDojo), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceWindow(0, 0)), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceWindow(0, 1)));
				String string2 = context.getString(R.string.MaintenanceSchedule, context.getString(R.string.OsakaDojo), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceWindow(1, 0)), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceWindow(1, 1)));
				// The two lines are joined by a blank line and shown in one OK dialog.
				OkDialogFragment.show(maintenanceCountFragment.getActivity().getSupportFragmentManager(), -1, string + "\n\n" + string2, maintenanceCountFragment.getString(R.string.MaintenanceScheduleTitle), true);
				return;
			case 8:
				MyPageFragment myPageFragment = (MyPageFragment)target;
				FragmentManager childManager = myPageFragment.getFragmentManager();
				// Mode 8 does nothing if a BlacklistFragment tag is already present, so repeated
				// taps do not stack copies.
				if (childManager.findFragmentByTag("BlacklistFragment") != null) {
					return;
				}
				BlacklistFragment blacklistFragment = new BlacklistFragment();
				FragmentTransaction blacklistTransaction = childManager.beginTransaction();
				// Added over largeFragmentContainer rather than replacing it, with a named back
				// stack entry so Back removes it.
				blacklistTransaction.add(R.id.largeFragmentContainer, blacklistFragment, "BlacklistFragment");
				blacklistTransaction.addToBackStack("BlacklistFragment");
				blacklistTransaction.commit();
				return;
			case 9:
				PlayPageFragment playPageFragment = (PlayPageFragment)target;
				String playMode = playPageFragment.gameController.getUser().getRoomCode();
				// Mode 9 chooses by room code: R or T asks DoYouSuspend with dialog id 11, F asks
				// SuspendFreeGame with id 10, and any other code does nothing.
				if (!playMode.equals("R") && !playMode.equals("T")) {
					if (playMode.equals("F")) {
						playPageFragment.showSuspendDialog(10, R.string.Play, R.string.SuspendFreeGame, true);
						return;
					}
					return;
				} else {
					playPageFragment.showSuspendDialog(11, R.string.Play, R.string.DoYouSuspend, true);
					return;
				}
			case 10:
				RecordSearchFragment recordSearchFragment = (RecordSearchFragment)target;
				// Mode 10 opens the date picker preset with the since and until calendars.
				DatePickerFragment.showDatePicker(recordSearchFragment.getChildFragmentManager(), recordSearchFragment.sinceCalendar, recordSearchFragment.untilCalendar, true);
				return;
			case 11:
				// Mode 11 calls e_2.k for guests. Others get a new RecordSearchFragment in the
				// parent fragment's recordFragmentTop area, so the search takes the parent's slot
				// instead of sitting inside the buttons fragment.
				if (Lanrinia24App.getInstance().isGuest()) {
					androidx.core.content.e_2.k(((RecordButtonsFragment)target).getActivity());
					return;
				}
				FragmentManager parentManager = ((RecordButtonsFragment)target).getParentFragment().getChildFragmentManager();
				RecordSearchFragment searchFragment = new RecordSearchFragment();
				FragmentTransaction searchTransaction = parentManager.beginTransaction();
				searchTransaction.replace(R.id.recordFragmentTop, searchFragment, "RecordSearchFragment");
				searchTransaction.addToBackStack(null);
				searchTransaction.commitAllowingStateLoss();
				return;
			case 12:
				Lanrinia24App lanrinia24App2 = Lanrinia24App.getInstance();
				VictoryDialogFragment victoryDialogFragment = (VictoryDialogFragment)target;
				// Mode 12 registers the dialog's result listener before sending, so it is already
				// listening when the send goes out.
				lanrinia24App2.addLoginListener(victoryDialogFragment.resultListener);
				// yes_button sends I_WIN; any other button sends NO_GAME.
				if (view.getId() == R.id.yes_button) {
					pressedYes = true;
				} else {
					pressedYes = false;
				}
				victoryDialogFragment.resultReceived = pressedYes;
				lanrinia24App2.sendVictory(victoryDialogFragment.resultReceived ? "I_WIN" : "NO_GAME");
				return;
			default:
				// The default case reloads the web page and shows a Connecting progress dialog
				// while it loads.
				WebPageFragment webPageFragment = (WebPageFragment)target;
				WebPageFragment.logger.getClass();
				webPageFragment.loadPage();
				ProgressDialogFragment.showMessage(webPageFragment.getFragmentManager(), webPageFragment.getString(R.string.Connecting));
				return;
		}
	}
}
