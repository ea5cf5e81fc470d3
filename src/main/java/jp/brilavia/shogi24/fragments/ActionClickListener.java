package jp.brilavia.shogi24.fragments;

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

/**
 * Shared click handler: mode selects the action and fixes what fragment type must be passed.
 */
final class ActionClickListener implements View.OnClickListener {
	public final int mode;
	final androidx.fragment.app.a0_2 fragment;

	public ActionClickListener(int mode, androidx.fragment.app.a0_2 fragment) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		boolean pressedYes;
		int currentMode = mode;
		androidx.fragment.app.a0_2 target = fragment;
		switch (currentMode) {
			case 0:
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
				androidx.fragment.app.e0_2 activity = accountExistFragment.k();
				// Nothing happens while billing is busy, so the register screen cannot open
				// mid-purchase.
				if (AccountInfoActivity.isBillingBusy(activity)) {
					return;
				}
				androidx.fragment.app.e0_2 accountExistActivity = (AccountExistActivity)activity;
				AccountRegisterFragment registerFragment = new AccountRegisterFragment();
				androidx.fragment.app.l1_2 accountTransaction = accountExistActivity.x().h();
				accountTransaction.l();
				accountTransaction.k(R.id.parent, registerFragment, null);
				// Added to the back stack so Back returns to the account-exist screen.
				accountTransaction.f(null);
				accountTransaction.h();
				return;
			case 2:
				ChallengeDialogFragment challengeDialogFragment = (ChallengeDialogFragment)target;
				challengeDialogFragment.G0();
				ChallengeManager challengeManager = Lanrinia24App.getInstance().getGameManager();
				// When disconnected, the reconnect always starts; when connected, only if the
				// countdown has not finished, checked under the tick lock so it cannot finish
				// between check and call.
				if (!challengeManager.isConnected()) {
					challengeDialogFragment.getClass();
					MainActivity mainActivity = Lanrinia24App.getInstance().getMainActivity();
					challengeDialogFragment.m().getBoolean("resume");
					mainActivity.onReconnectConfirmed();
				} else {
					synchronized (challengeManager.getTickLock()) {
						if (!challengeManager.isCountdownFinished()) {
							challengeDialogFragment.getClass();
							MainActivity mainActivity = Lanrinia24App.getInstance().getMainActivity();
							challengeDialogFragment.m().getBoolean("resume");
							mainActivity.onReconnectConfirmed();
						}
					}
				}
				return;
			case 3:
				ChatInputFragment chatInputFragment = (ChatInputFragment)target;
				if (chatInputFragment.isActivityAlive()) {
					chatInputFragment.sendChat((EditText)chatInputFragment.B().findViewById(R.id.edit_chat));
					return;
				}
				return;
			case 4:
				// The button's position among its siblings selects the content; positions map to
				// content ids by adding 10, e.g. position 3 gives 13.
				int indexOfChild = ((ViewGroup)view.getParent()).indexOfChild(view);
				// Guests tapping position 4 and normal-mode users tapping position 2 take a
				// separate path instead of opening content.
				if (Lanrinia24App.getInstance().isGuest() && indexOfChild == 4) {
					androidx.core.content.e_2.k(((ContentsFragment2)target).k());
					return;
				}
				if (Lanrinia24App.getInstance().isNormalMode() && indexOfChild == 2) {
					ContentsFragment2 contentsFragment2 = (ContentsFragment2)target;
					contentsFragment2.k();
					androidx.core.content.e_2.k(contentsFragment2.k());
					return;
				}
				if (indexOfChild == 2) {
					((ContentsFragment2)target).k();
				}
				ContentsFragment2 contentsFragment = (ContentsFragment2)target;
				contentsFragment.showContent(indexOfChild + 10, ((TextView)view).getText().toString(), false);
				return;
			case 5:
				GameFragment gameFragment = (GameFragment)target;
				if (!gameFragment.isActivityAlive()) {
					return;
				}
				gameFragment.gameController.seekMove(1);
				return;
			case 6:
				ScrollingTextFragment scrollingTextFragment = (ScrollingTextFragment)target;
				scrollingTextFragment.scrollView.scrollTo(0, 0);
				scrollingTextFragment.showingQuestion = true;
				PageNavigator navigator = scrollingTextFragment.pageNavigator;
				// Steps back one page before showing it; currentIndex is changed in place, so
				// callers see the new index.
				int pageIndex = --scrollingTextFragment.currentIndex;
				PageHost host = (PageHost)((ReconnectListener)navigator).host;
				PageHost.showPage(host, pageIndex, host.pageFor(pageIndex), 0);
				scrollingTextFragment.updateViews();
				ScrollingTextFragment.logger.getClass();
				ScrollingTextFragment.refreshPage(scrollingTextFragment);
				return;
			case 7:
				Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
				MaintenanceCountFragment maintenanceCountFragment = (MaintenanceCountFragment)target;
				Context context = maintenanceCountFragment.k();
				String string = context.getString(R.string.MaintenanceSchedule, context.getString(R.string.TokyoDojo), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceTime(0, 0)), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceTime(0, 1)));
				String string2 = context.getString(R.string.MaintenanceSchedule, context.getString(R.string.OsakaDojo), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceTime(1, 0)), AccountInfoActivity.formatDate(lanrinia24App.getMaintenanceTime(1, 1)));
				OkDialogFragment.show(maintenanceCountFragment.k().x(), -1, string + "\n\n" + string2, maintenanceCountFragment.z(R.string.MaintenanceScheduleTitle), true);
				return;
			case 8:
				MyPageFragment myPageFragment = (MyPageFragment)target;
				int blacklistKind = BlacklistFragment.NONE;
				androidx.fragment.app.b1_2 childManager = myPageFragment.q();
				// An existing back-stack entry with this tag means the blacklist is already open,
				// which prevents stacking duplicates.
				if (childManager.T("BlacklistFragment") != null) {
					return;
				}
				BlacklistFragment blacklistFragment = new BlacklistFragment();
				androidx.fragment.app.l1_2 blacklistTransaction = childManager.h();
				blacklistTransaction.b(R.id.largeFragmentContainer, blacklistFragment);
				blacklistTransaction.f("BlacklistFragment");
				blacklistTransaction.g();
				return;
			case 9:
				PlayPageFragment playPageFragment = (PlayPageFragment)target;
				String playMode = playPageFragment.gameController.getUser().getPlayMode();
				// "R" and "T" games share one suspend prompt (id 11), "F" uses another (id 10),
				// and other modes do nothing.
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
				DatePickerFragment.showDatePicker(recordSearchFragment.n(), recordSearchFragment.sinceCalendar, recordSearchFragment.untilCalendar, true);
				return;
			case 11:
				// Guests are sent elsewhere instead of opening record search.
				if (Lanrinia24App.getInstance().isGuest()) {
					androidx.core.content.e_2.k(((RecordButtonsFragment)target).k());
					return;
				}
				androidx.fragment.app.b1_2 parentManager = ((RecordButtonsFragment)target).t().n();
				RecordSearchFragment searchFragment = new RecordSearchFragment();
				androidx.fragment.app.l1_2 searchTransaction = parentManager.h();
				searchTransaction.k(R.id.recordFragmentTop, searchFragment, "RecordSearchFragment");
				searchTransaction.f(null);
				searchTransaction.h();
				return;
			case 12:
				Lanrinia24App lanrinia24App2 = Lanrinia24App.getInstance();
				VictoryDialogFragment victoryDialogFragment = (VictoryDialogFragment)target;
				// The listener is registered before sending so the server reply is not missed.
				lanrinia24App2.addLoginListener(victoryDialogFragment.resultListener);
				if (view.getId() == R.id.yes_button) {
					pressedYes = true;
				} else {
					pressedYes = false;
				}
				victoryDialogFragment.resultReceived = pressedYes;
				// Yes sends "I_WIN", any other button sends "NO_GAME".
				lanrinia24App2.sendGameResult(victoryDialogFragment.resultReceived ? "I_WIN" : "NO_GAME");
				return;
			// All remaining modes reload the web page and show a connecting message.
			default:
				WebPageFragment webPageFragment = (WebPageFragment)target;
				WebPageFragment.logger.getClass();
				webPageFragment.loadPage();
				ProgressDialogFragment.showMessage(webPageFragment.q(), webPageFragment.z(R.string.Connecting));
				return;
		}
	}
}
