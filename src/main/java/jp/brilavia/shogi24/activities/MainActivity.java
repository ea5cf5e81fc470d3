/*
 * Runs the lobby screen: four tabs for the players list, records, the user's page and contents,
 * plus the login, challenge, watch and logout flows that start from them. Login goes through
 * EntryPageActivity, started with request code 1; its JSON result comes back in onActivityResult
 * and is applied by onLoginResponse, which fills the session's MatchPanel and the fragments.
 * Server events arrive through LoginResultListener objects added to and removed from the shared
 * Lanrinia24App in the static application field, which onCreate sets and every static helper here
 * reads. Dialog answers return to onChoiceChanged, keyed by the integer id each dialog was shown
 * with. The moving flag marks a deliberate jump to another screen, so onStop and onRestart skip
 * the suspend-and-reconnect handling they otherwise do.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.ui.UiHelper;
import androidx.core.content.e_2;
import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import billing.AuthHelper;
import billing.BillingService;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.AsoPromptDialogFragment;
import jp.brilavia.shogi24.fragments.ChallengeDialogFragment;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;
import jp.brilavia.shogi24.fragments.ContentsFragment;
import jp.brilavia.shogi24.fragments.MyPageFragment;
import jp.brilavia.shogi24.fragments.NoticeDialogFragment;
import jp.brilavia.shogi24.fragments.OkCancelDialogFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.PlayersListFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.fragments.RatingDialogFragment;
import jp.brilavia.shogi24.fragments.RecordPageFragment;
import jp.brilavia.shogi24.fragments.TimeControlDialogFragment;
import jp.brilavia.shogi24.games.ChallengeManager;
import app.lanrinia.MatchPanel;
import app.lanrinia.MatchStatus;
import app.lanrinia.CountdownTimer;
import app.lanrinia.StateListener;
import app.net.JsonFetchTask;
import app.net.ConnectionListener;
import net.KeyProvider;
import net.LobbyFetcher;
import app.net.LoginResultListener;
import app.render.SoundPlayer;
import app.ui.BlacklistCallback;
import app.ui.MultiChoiceListener;
import premium.PremiumCheckTask;
import screen.GameScreen;
import ui.GameFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets tab changes through onTabChanged and dialog answers through onChoiceChanged; the GameScreen
 * role only adds refresh(), which updates the change-room button's resume counter.
 */
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener,
		GameScreen,
		MultiChoiceListener {
	/**
	 * The five condition codes in String natural order, which puts digits before capital letters:
	 * {"15","30","S1","S2","W"}.
	 */
	public static final String[] blockNames;

	static {
		String[] conditions = new String[]{"S1","S2","15","30","W"};
		String[] items = new String[5];
		// The codes are copied into a second array, and only that copy is sorted and published.
		System.arraycopy(conditions, 0, items, 0, 5);
		Arrays.sort(items);
		blockNames = items;
	}

	static final d_2 logger = new d_2(MainActivity.class);

	/**
	 * Static so the static helpers below can reach it; it is set in onCreate, so none of them may
	 * run before this activity has been created once.
	 */
	static Lanrinia24App application;
	
	/**
	 * Added to the match session in onStart and removed in onStop, so account updates reach this
	 * screen only while it is visible.
	 */
	private final StateListener accountListener = new MainActivityStateListener(this);

	/**
	 * Added when this user sends a challenge (challengePlayer, onChoiceChanged case 10) or is
	 * shown one (resumeGame); removed by respondToChallenge, onChallengeDenied and
	 * unregisterChallengeReceivers.
	 */
	final LoginResultListener challengeCanceledReceiver = new ChallengeResponseHandler(this, 
			new String[] { "CHALLENGE_CANCELED" }, 0);
	
	/**
	 * Added together with the canceled receiver when a challenge is sent, and removed only through
	 * unregisterChallengeReceivers.
	 */
	private final LoginResultListener challengeConfirmReceiver = new LoginResponseHandler(this, 
			new String[] { "CHALLENGE_CONFIRMATION" }, 1);

	/**
	 * Listens for both the START_GAME and RESTART_GAME events; added by registerGameStart and
	 * onReconnectConfirmed, removed by unregisterGameStart.
	 */
	private final LoginResultListener gameStartReceiver = new StartGameResponseHandler(this, "START_GAME", "RESTART_GAME");

	/**
	 * Handles incoming challenges. onStart adds it whenever no game is connected; it is removed
	 * while this user challenges someone, while a challenge dialog is open, and in onDestroy.
	 */
	private final LoginResultListener challengedReceiver = new ChallengeResponseHandler(this, 
			new String[] { "CHALLENGED" }, 1);
	
	/** Tag of the selected tab: "PlayersList", "Record", "MyPage" or "Contents". */
	private String currentTabName = null;

	/**
	 * Set from canPlay() on each login response and cleared by the first updateWaitRoom that runs
	 * while no game is connected, so the room request after login is sent once.
	 */
	private boolean roomPending;
	/**
	 * Holds two kinds of value: onServerTime keeps it at the newest server time it accepted, and
	 * onStart and onRestart overwrite it with the penalty time. Zero means it has not been set
	 * yet, which onStart uses to decide whether to refresh.
	 */
	long lastTimestamp;
	/**
	 * Taken from "numInDojo" in the login response (0 when absent) or set through
	 * setEntryUserCount; updateDojoInfo shows it.
	 */
	private int entryUserCount;
	int loginRetriesLeft;
	/**
	 * Started in onStop when a logged-in user with a dojo leaves the screen, paused in onRestart,
	 * and read and cleared by startLoginFlow.
	 */
	private CountdownTimer suspendState;
	private int challengeSoundId;
	/**
	 * Null when the challenge sound is turned off; loadChallengeSound sets this together with
	 * challengeSoundId.
	 */
	private SoundPlayer soundPool;

	/**
	 * Passed to startLogin by startLoginFlow and onRestart, and added directly by
	 * registerLoginResult.
	 */
	final LoginResultListener loginResultReceiver = new LoginResponseHandler(this, 
			new String[] { "LOGIN_RESULT" }, 0);
	ConnectionListener loginListener = new ConnectFailureListener(this);

	/**
	 * At most one one-second retry is pending: each new schedule cancels the previous Timer first,
	 * and onDestroy cancels the last one.
	 */
	Timer reconnectTimer;
	/**
	 * True while this activity deliberately opens another screen (openEntryPage, requestMoveOut,
	 * markMoving). It is saved under "MOVING" and cleared by onRestart.
	 */
	boolean moving;
	/**
	 * Created in onCreate with a public key built from a string resource; refreshAccounts uses it
	 * to update purchased accounts.
	 */
	BillingService authClient;
	private AuthHelper authHelper;

	final void registerChallengedReceiver() {
		application.addLoginListener(challengedReceiver);
	}


	/**
	 * Gives back to the fragment in the given container: a ContentsFragment may consume it itself,
	 * otherwise the fragment's child back stack is popped. Returns false only when nothing was
	 * popped, which lets onBackPressed go on to the logout step.
	 */
	private boolean isFragmentBackHandled(int fragmentId) {
		System.gc();
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentId);
			if (fragment instanceof ContentsFragment) {
				ContentsFragment contentsFragment = (ContentsFragment) fragment;
				if (contentsFragment.onBackPressed()) {
					return true;
				}
			}
			FragmentManager fm = fragment.getChildFragmentManager();
			// popBackStackImmediate returns false on an empty child back stack, for example when
			// the record tab shows its first page.
			return fm.popBackStackImmediate();
		} catch (IllegalStateException e) {
			// A fragment-state error counts as handled, so back press then neither pops nor offers
			// logout.
			return true;
		}
	}


	/**
	 * Decides how to resume the session. With no dojo selected it opens the entry page. When
	 * isLoggedIn() is false it shows a progress dialog and starts login. Otherwise it reopens the
	 * entry page only if the session is missing, the connection is down, or the suspension timer
	 * from onStop has run out. The two early returns leave suspendState untouched.
	 */
	final void startLoginFlow() {
		application.clearLoginState();
		if (!application.isDojoSelected()) {
			openEntryPage(null, null, false);
			return;
		}
		if (!isLoggedIn()) {
			ProgressDialogFragment.showProgressById(getSupportFragmentManager(), 
					getString(R.string.Logining), false, 20);
			ProgressDialogFragment.showMessage(getSupportFragmentManager(), getString(R.string.DojoToggled));
			application.startLogin(loginResultReceiver, loginListener);
			return;
		}
		if (!application.isSessionMissing() && application.isConnected()) {
			if (suspendState != null && suspendState.isFinished()) {
				openEntryPage(null, null, false);
			}
		} else {
			openEntryPage(null, null, false);
		}
		// Cleared here so a later call is not judged by an old suspension.
		suspendState = null;
	}


	/**
	 * If updateAccounts throws IllegalStateException, MainActivityRunnable with kind 1 is posted
	 * to the UI thread instead of letting the exception escape.
	 */
	static void refreshAccounts(final MainActivity s) {
		try {
			ArrayList<String> productId = AccountInfoActivity.buildProductIdList();
			s.authClient.updateAccounts(false, productId, s.authHelper);
		} catch (IllegalStateException ise) {
			s.runOnUiThread(new MainActivityRunnable(s, 1));
		}
	}


	/**
	 * Besides showing the notice, it refreshes the maintenance counter on the change-room button
	 * when that fragment exists.
	 */
	static void showCloseDialog(MainActivity mainActivity) {
		NoticeDialogFragment.showNotice(mainActivity.getSupportFragmentManager(), 
				mainActivity.getString(R.string.Close));
		ChangeRoomButtonFragment fragment = ChangeRoomButtonFragment.findFragment(mainActivity);
		if (fragment != null) {
			fragment.updateMaintenanceCounter();
		}
	}
	
	
	/**
	 * Applies a login response. It builds a MatchPanel from the "user" object, chooses the player
	 * class to show, stores the panel in the match session and refreshes the views. It ends with
	 * dojo info on success or an error dialog built from "ngReason".
	 */
	final void onLoginResponse(JSONObject ev) {
		this.roomPending = application.canPlay();

		Intent intent = this.getIntent();
		Resources res = this.getResources() ;

		MatchPanel value = new MatchPanel();
		value.setRoomCodes(res.getString(R.string.CmdLounge), res.getString(R.string.CmdNoWait));
		try {
			// If "user" is missing or malformed, the rest of this block is skipped, and the partly
			// filled panel is still stored and shown below.
			JSONObject user = ev.getJSONObject("user");
			value.updateFromProfileJson(user);
			this.entryUserCount = (ev.optInt("numInDojo"));

			// A zero score removes the preference keyed "MmPp_" plus the login name; any other
			// score starts a LobbyFetcher with callback kind 0.
			if (value.getScore() == 0) {
				application.removePref("MmPp_" + application.getLoginName());
			} else {
				new LobbyFetcher(new LobbyCallback(0, this)).execute(new Void[0]);
			}
		} catch (JSONException e) {
			d_2.e(e);
		}

		ListView playersList = findViewById(android.R.id.list);
		ListAdapter adapter = playersList.getAdapter()  ;
		if (adapter instanceof GameFormatter) {
			GameFormatter playerAdapter = (GameFormatter) adapter;
			String player = value.getName();
			boolean myAccountIsNormalAccount = isLoggedIn();
			playerAdapter.update(value.getScore(), player, myAccountIsNormalAccount);
		}

		// The "block" extra is copied into this intent by onActivityResult from the entry page's
		// result.
		final String blockIntent = intent.getStringExtra("block");
		final String[] items = this.getResources().getStringArray(R.array.block_names);
		int i;
		if (blockIntent != null) {
			// searches the block names from the end; stops at index 0 if none matches
			i = items.length - 1;
			// Example with items {"A","B","C"}: "B" gives i 2, a mismatch, then i 1, a match, so
			// index 1. "A" also ends at 0, the same index as an unknown name.
			while (!blockIntent.equals(items[i]) && --i > 0) {
			}
		} else {
			// With no "block" extra, the class index comes from the profile's own category.
			i = value.getCategory() ;
		}
		final PlayersListFragment playersListFragment = getPlayersListFragment();
		if (playersListFragment != null) {
			playersListFragment.populateClasses(value, i) ;
		}

		// The user is stored before refreshUser and refreshMyPage run, because refreshMyPage reads
		// it back through getCurrentAccount.
		application.getMatchSession().setUser(value);
		if (value.hasYellowCard()) {
			OkDialogFragment.show(getSupportFragmentManager(), 22, getString(R.string.YellowCard), null, false);
		}

		if (isLoggedIn()) {
			ToggleButton playersShow = findViewById(R.id.playersShow);
			playersShow.setChecked(true);
		}
		application.getMatchSession().refreshUser();
		this.refreshMyPage();

		// A missing "ngReason" reads as the empty string, so it ends in the final else; that case
		// and OLD_VERSION both show an empty message.
		if (ev.optBoolean("result")) {
			updateDojoInfo();
		} else {
			String str = ev.optString("ngReason");
			if (str.equals("DENY")) {
				str = this.getString(R.string.AlertLoginFailDeny);
			} else if (str.equals("MAXUSERS")) {
				str = this.getString(R.string.MaxUsersError);
			} else if (str.equals("EXIST")) {
				str = this.getString(R.string.AlertLoginFailExist);
			} else if (str.equals("MAINTENANCE")) {
				str = this.getString(R.string.AlertLoginFailMaintenance);
			} else if (str.equals("OLD_VERSION")) {
				str = "";
			} else if (str.equals("GUSET_NG")) {
				str = this.getString(R.string.GuestLoginNgPleaseMailToWebmaster);
			} else {
				str = "";
			}

			OkDialogFragment.showMessage(getSupportFragmentManager(), str);
		}
	}

	
	/**
	 * Does nothing unless the Record tab is selected, so record pages are only refreshed while
	 * visible.
	 */
	private void refreshRecordFragment() {
		if (currentTabName.equals("Record")) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recordFragment);
			if (fragment instanceof RecordPageFragment) {
				((RecordPageFragment) fragment).refreshRecordFragment();
			}
		}
	}


	/**
	 * When the application is ready, the pending retry is dropped and MainRunnable kind 2 runs on
	 * the UI thread. Otherwise a fresh Timer fires MainActivityTimerTask after 1000 ms; a fresh
	 * one is needed because a cancelled java.util.Timer cannot schedule again.
	 */
	static void scheduleReconnect(final MainActivity s) {
		if (application.isReady()) {
			if (s.reconnectTimer != null) {
				s.reconnectTimer.cancel();
			}
			s.reconnectTimer = null;
			s.runOnUiThread(new MainRunnable(2, s));
		} else {
			Timer timer = s.reconnectTimer;
			if (timer != null) {
				timer.cancel();
			}

			s.reconnectTimer = new Timer();
			MainActivityTimerTask task = new MainActivityTimerTask(s);
			s.reconnectTimer.schedule(task, 1000L);
		}
	}


	static void dismissItemListDialog(MainActivity mainActivity) {
		// Uses the fragment manager of the screen that is currently shown, which may not be this
		// activity.
		FragmentManager fm = application.getCurrentScreen().getSupportFragmentManager();
		if (fm != null) {
			UiHelper.dismissByTag(fm, "ItemListDialogFragment") ;
		}
	}


	/** Stops taking challenges while a game or watch screen opens; onStart registers again. */
	static void resetChallengeState(MainActivity mainActivity) {
		application.removeLoginListener(mainActivity.challengedReceiver);
	}


	/** One-button notice after a forced logout; OK (id 10002) goes back to the entry page. */
	static void showLogoutDialog(MainActivity mainActivity, String title, String message) {
		OkDialogFragment.show(mainActivity.getSupportFragmentManager(), 10002, message, title, false);
	}


	@Override
	public final void refresh() {
		updateChangeRoomButton(this);
	}


	/**
	 * Removes both receivers that challengePlayer and onChoiceChanged case 10 add after sending a
	 * challenge.
	 */
	static void unregisterChallengeReceivers(MainActivity mainActivity) {
		application.removeLoginListener(mainActivity.challengeCanceledReceiver);
		application.removeLoginListener(mainActivity.challengeConfirmReceiver);
	}


	static void updateChangeRoomButton(MainActivity mainActivity) {
		ChangeRoomButtonFragment fragment = ChangeRoomButtonFragment.findFragment(mainActivity);
		if (fragment != null) {
			fragment.updateResumeCounter();
		}
	}


	static void registerGameStart(MainActivity mainActivity) {
		application.addLoginListener(mainActivity.gameStartReceiver);
	}


	static void unregisterGameStart(MainActivity mainActivity) {
		application.removeLoginListener(mainActivity.gameStartReceiver);
	}


	/**
	 * The tag is what onTabChanged later receives and compares with currentTabName; containerId
	 * names a view that already holds the tab's fragment.
	 */
	private void addTab(TabHost tabHost, int resId, 
			int stringId, String tag, int containerId) {
		View inflate = View.inflate(this, R.layout.tab_indicator, null);
		ImageView imageView = inflate.findViewById(R.id.icon);
		imageView.setImageResource(resId);
		TextView textView = inflate.findViewById(R.id.title);
		textView.setText(stringId);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
				.setIndicator(inflate).setContent(containerId);
		tabHost.addTab(tabSpec);
	}


	/**
	 * Pops the record tab's child back stack down to and including its first entry, leaving it
	 * empty, then logs out. A fragment-state error is caught before the logout, so logoutAll still
	 * runs.
	 */
	final void popRecordBackStack() {
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recordFragment);
			FragmentManager fm = fragment.getChildFragmentManager();
			int backStackEntryCount = fm.getBackStackEntryCount();
			if (backStackEntryCount > 0) {
				int id = fm.getBackStackEntryAt(0).getId();
				fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} catch (IllegalStateException ise) {
			d_2.e(ise);
		}

		application.logoutAll();
	}


	/**
	 * Closes the dialog tagged "currentShowingDialog", the tag that challengePlayer and
	 * onChoiceChanged give the challenging progress dialog, on whichever screen is current.
	 */
	public static void dismissCurrentDialog() {
		FragmentManager fm = application.getCurrentScreen().getSupportFragmentManager();
		UiHelper.dismissByTag(fm, "currentShowingDialog") ;
	}


	private MyPageFragment getMyPageFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.myPageFragment);
		return (fragment instanceof MyPageFragment) ? (MyPageFragment) fragment : null;
	}


	private PlayersListFragment getPlayersListFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.playersListFragment);
		return (fragment instanceof PlayersListFragment) ? (PlayersListFragment) fragment : null;
	}


	/**
	 * Can be null before login; onSaveInstanceState, onRestoreInstanceState and onChoiceChanged
	 * case 10 check for that.
	 */
	public static MatchPanel getCurrentAccount() {
		return application.getMatchSession().getUser();
	}


	/**
	 * Resets the players filter, selects tab 0, sets moving, and starts EntryPageActivity with
	 * request code 1. The user and password ride in the standard TITLE and TEXT extras;
	 * onActivityResult handles the result.
	 */
	final void openEntryPage(String user, String password, boolean willRegister) {
		PlayersListFragment playersListFragment = getPlayersListFragment();
		if (playersListFragment != null) {
			playersListFragment.resetFilter();
		}

		TabHost tabhost = findViewById(android.R.id.tabhost);
		if (tabhost.getCurrentTab() != 0) {
			tabhost.setCurrentTab(0);
		}

		// Set before startActivityForResult, because this activity's onStop runs after the entry
		// page appears and must see the flag to skip suspension.
		moving = true;

		FragmentManager fm = this.getSupportFragmentManager();
		if (fm != null) {
			ProgressDialogFragment.dismissProgressById(fm, 10002);
		}

		Intent intent = new Intent(this, EntryPageActivity.class)
				.putExtra("WILL_REGISTER", willRegister)
				.putExtra("android.intent.extra.TITLE", user)
				.putExtra("android.intent.extra.TEXT", password);

		this.startActivityForResult(intent, 1);
	}


	public static boolean isSessionActive() {
		return application.isGuest();
	}


	/**
	 * Returns the application's isNormalMode(); several branches here (updateWaitRoom,
	 * onBackPressed, onStop) switch on it.
	 */
	public static boolean isLoggedIn() {
		return application.isNormalMode();
	}


	/**
	 * True only for room "M" when the opponent's name, lower-cased, is in the login user's saved
	 * list. Arrays.binarySearch needs that list sorted ascending. Example: list {"abc","xyz"} and
	 * name "XYZ" give index 1, so true. Locale.US keeps lower-casing independent of the device
	 * language.
	 */
	static boolean isFinishedMaster(String roomType, String name, MatchPanel loginUser) {
		if (!"M".equals(roomType)) {
			return false;
		}

		String[] blockNames = application.getSavedList(loginUser.getName());
		int index = Arrays.binarySearch(blockNames, name.toLowerCase(Locale.US));
		return index >= 0 ;
	}


	public final void onReconnectConfirmed() {
		dismissCurrentDialog();
		// The start-game receiver is added before the response goes out, so a START_GAME reply
		// that follows at once has a listener.
		application.addLoginListener(gameStartReceiver);
		application.sendChallengeResponse(false, true, "OK");
	}


	/**
	 * Acts only for items 16 and 17, where 17 means reserve; which indexes RESPONSE_STATES. While
	 * a game is connected the reply is sent under the game's tick lock and dropped once the
	 * countdown has finished, so it cannot race the countdown's end.
	 */
	public final void onRoomSelected(int item, int which) {
		if (item == 16 || item == 17) {
			ChallengeManager gameManager = application.getGameManager();
			if (!gameManager.isConnected()) {
				boolean reserve = item == 17;
				String response = Lanrinia24App.RESPONSE_STATES[which];
				this.respondToChallenge(response, reserve);
			} else {
				Object lock = gameManager.getTickLock();
				synchronized (lock) {
					if (gameManager.isCountdownFinished()) {
						return;
					}

					boolean reserve = item == 17;
					String response = Lanrinia24App.RESPONSE_STATES[which];
					this.respondToChallenge(response, reserve);
				}
			}
		}

	}


	/**
	 * Redraws the players-list header with the grade name, adding " R" and the rating outside
	 * normal mode (grade text "X" and rating 1500 give "X R1500"). It then refreshes the My Page
	 * count, the dojo info and the wait button.
	 */
	public final void refreshPlayerAndDojo() {
		PlayersListFragment playersListFragment = getPlayersListFragment();
		if (playersListFragment != null) {
			Lanrinia24App instance = Lanrinia24App.getInstance();
			MatchStatus current = instance.getMatchSession().getUser();
			if (current != null) {
				int dan = current.getGrade();
				String formatDan = MatchStatus.gradeName(playersListFragment.getResources(), dan);
				String userDan = !instance.isNormalMode() 
						? formatDan + " R" + current.getRating() : formatDan;
				View view = playersListFragment.getView();
				((TextView) view.findViewById(R.id.userDan)).setText(userDan);
				((TextView) view.findViewById(R.id.userName)).setText(current.getName());
			}
		}

		int user = application.getGuestMode();
		this.updateMyPageUserCount(user);
		this.updateDojoInfo();
		ChangeRoomButtonFragment fragment = ChangeRoomButtonFragment.findFragment(this);
		if (fragment != null) {
			fragment.refreshWaitButton();
		}

	}


	/**
	 * Sends an even-game ("HIRATE") challenge, then listens for its cancel and confirm events. The
	 * progress dialog's id 11 is the case onChoiceChanged handles when the user cancels.
	 */
	public final void challengePlayer(MatchStatus value, String type) {
		String name = value.getName();
		MatchPanel myAccount = getCurrentAccount();
		application.challenge(name, myAccount.getRoomCode(), "HIRATE", type);
		application.addLoginListener(this.challengeCanceledReceiver);
		application.addLoginListener(this.challengeConfirmReceiver);
		ProgressDialogFragment.showProgressDialog(application.getCurrentScreen().getSupportFragmentManager(), 
				this.getString(R.string.MsgChallenging), true, 11, true, "currentShowingDialog");
	}


	public final void refreshMyPage() {
		MyPageFragment fragment = getMyPageFragment();
		if (fragment != null) {
			fragment.showUserInfo(getCurrentAccount(), application.getGuestMode());
		}

		ChangeRoomButtonFragment changeRoomButton 
				= ChangeRoomButtonFragment.findFragment(this);
		if (changeRoomButton != null) {
			changeRoomButton.refreshWaitButton();
		}
	}


	public final void setEntryUserCount(int value) {
		this.entryUserCount = value;
	}


	/**
	 * Runs a PremiumCheckTask with the stored login name and password; its result goes to
	 * LobbyCallback with kind 1.
	 */
	public final void requestLogin() {
		String loginName = application.getLoginName();
		String playerPassword = application.getPlayerPassword();
		LobbyCallback callback = new LobbyCallback(1, this);
		new PremiumCheckTask(this, loginName, playerPassword, callback).execute(new Void[0]);
	}


	/**
	 * Accepts challenges again, re-enables ticking when a game manager exists, and requests the
	 * saved room ([0]) and wait mode ([1]).
	 */
	public final void resetToDojo() {
		this.registerChallengedReceiver();
		ChallengeManager gameManager = application.getGameManager();
		if (gameManager != null) {
			gameManager.enableTicking();
		}

		application.showErrorScreen();
		String[] savedRoomAndWait = application.getSavedRoomAndWait();
		this.setRoomStatus(savedRoomAndWait[0], savedRoomAndWait[1]);
	}


	public final void updateMyPageUserCount(int value) {
		MyPageFragment fragment = getMyPageFragment();
		if (fragment != null) {
			fragment.refreshAccount(value);
		}

	}


	/**
	 * While the challenge dialog is open, new incoming challenges are ignored and a cancellation
	 * can still arrive. The dialog goes on the current screen, which may be another activity, and
	 * the sound plays with the pool and id from loadChallengeSound.
	 */
	public final void resumeGame(JSONObject gameInfo, boolean isResumable) {
		FragmentActivity currentScreen = application.getCurrentScreen();
		d_2.d();
		application.removeLoginListener(this.challengedReceiver);
		application.addLoginListener(this.challengeCanceledReceiver);
		dismissCurrentDialog();

		ChallengeDialogFragment.showChallengeDialog(currentScreen.getSupportFragmentManager(), 
				this.getResources(), gameInfo, isResumable);
		SoundPlayer.playSound(soundPool, challengeSoundId);
	}


	/**
	 * Dialog id 10 routes the answer to onChoiceChanged case 10, which closes it by the tag
	 * "ChallengingDialogFragment" used here.
	 */
	public final void showChallengingDialog(String userName, String waitRoom) {
		FragmentManager fm = this.getSupportFragmentManager();
		Bundle args = new Bundle();
		String keyId = "ID";
		args.putInt(keyId, 10);
		String keyUserName = "USER_NAME";
		args.putString(keyUserName, userName);
		String keyWaitRoom = "WAIT_ROOM";
		args.putString(keyWaitRoom, waitRoom);
		TimeControlDialogFragment dialog = new TimeControlDialogFragment();
		dialog.setArguments(args);
		dialog.setStyle(0, R.style.CenterTitleDialog);
		ProgressDialogFragment.showDialog(fm, dialog, "ChallengingDialogFragment");
	}


	/**
	 * Writes the current dojo name (dojoNames[0]), the move-dojo button label built from
	 * dojoNames[1], and the user count captured at the start of the call.
	 */
	public final void updateDojoInfo() {
		View view = null;
		int userCount = entryUserCount;
		PlayersListFragment listFragment = getPlayersListFragment();
		if (listFragment != null) {
			listFragment.updateDojoText();
		}

		Fragment myPageFragment = getMyPageFragment();
		if (myPageFragment != null) {
			view = myPageFragment.getView();
			if (view != null) {
				Lanrinia24App app = Lanrinia24App.getInstance();
				String[] dojoNames = app.getDojoNames();
				((TextView) view.findViewById(R.id.currentDojo)).setText(dojoNames[0]);
				String string = myPageFragment.getString(R.string.MoveDojo, dojoNames[1]);
				((Button) view.findViewById(R.id.moveDojo)).setText(string);
				String countString = Integer.toString(userCount);
				((TextView) view.findViewById(R.id.allEntryUsers)).setText(countString);
			}
		}

	}


	public final void updatePlayersByRank() {
		MatchPanel myAccount = getCurrentAccount();
		int blockIndex = myAccount.getCategory();
		PlayersListFragment playersListFragment = getPlayersListFragment();
		if (playersListFragment != null) {
			playersListFragment.setClassSelection(blockIndex);
		}

	}


	/**
	 * Accepts only a server time strictly newer than the last one: with lastTimestamp 1000, a
	 * timestamp of 900 or 1000 is ignored. The guest flag becomes 2 once the device clock has
	 * reached the timestamp, and 0 while the timestamp is still ahead of it.
	 */
	public final void onServerTime(Long timestamp) {
		boolean validTimestamp = timestamp != null && this.lastTimestamp < timestamp;

		if (!validTimestamp) {
			return;
		}

		this.lastTimestamp = timestamp;
		application.recordLoginTime(timestamp);
		int guestMode = 0;
		if (System.currentTimeMillis() >= timestamp) {
			guestMode = 2;
		}

		application.setGuestFlag(guestMode);
		updateMyPageUserCount(guestMode);
	}


	/**
	 * The tapped view's tag holds the player. A nonzero game id means the player is in a game, so
	 * a WATCH request is sent instead. Otherwise it runs the challenge checks in order:
	 * maintenance, canPlay, the resume opponent, the R-room rating gap and finished masters. Then
	 * it either joins the player's room from the lounge or opens the time-control dialog.
	 */
	public void challengeSpectate(View view) {
		MatchStatus player = (MatchStatus) view.getTag();
		long id = player.getGameId();
		boolean watching = false;
		if (id != 0L) {
			ProgressDialogFragment.showMessage(getSupportFragmentManager(), getString(R.string.GameInformationGetting)) ;

			application.addLoginListener(new WatchResultHandler(this, player.getName()));

			application.sendCommand("cmd", "WATCH", "watch", Boolean.TRUE, "gid", id);
			watching = true;
		}

		if (watching) {
			return;
		}
		ChangeRoomButtonFragment fragment = ChangeRoomButtonFragment.findFragment(this);
		if (fragment != null && fragment.isCloseToMaintenance()) {
			return;
		}

		if (!application.canPlay()) {
			e_2.m(this);
			return;
		}

		ChallengeManager gameManager = application.getGameManager();
		// With a game to resume, only that game's opponent may be challenged, and a failed
		// sendChallenge stops here.
		if (gameManager.isConnected()) {
			if (gameManager.getOpponentName().equals(player.getName()) ) {
				boolean sent = gameManager.sendChallenge() ;
				if (sent) {
					gameManager.unregisterChallengedHandler() ;
				} else {
					return;
				}
			} else {
				OkDialogFragment.showMessage(getSupportFragmentManager(), getString(R.string.HeIsNotTheOpponentForResume)) ;
				return;
			}
		}

		MatchPanel account = getCurrentAccount();
		if (account.getRoomCode().equals("R")) {
			int ratingGap = account.getRating() - player.getRating() ;
			// Applies only when this user is more than 400 above the opponent. Example: 1800
			// against 1350 is 450, so the challenge is refused unless the opponent waits in RV, RM
			// or R!; a gap of exactly 400 passes.
			if (ratingGap > 400) {
				String waitRoom = player.getWaitCode() ;
				if (!waitRoom.equals("RV")
						&& !waitRoom.equals("RM")
						&& !waitRoom.equals("R!")) {
					OkDialogFragment.showMessage(this.getSupportFragmentManager(),
							this.getString(R.string.TheChallengeToTheOneLower400rCannotBePerformedAtRRoom));
					return;
				}
			}
		}
		if (isFinishedMaster(player.getRoomCode(), player.getName(), account)) {
			OkDialogFragment.showMessage(this.getSupportFragmentManager(), this.getString(R.string.MastersAlreadyFinished));
		} else {
			// Incoming challenges stay off until the challenge resolves or the time-control dialog
			// is cancelled (onChoiceChanged case 10).
			application.removeLoginListener(challengedReceiver);
			String name = player.getName();
			if (account.getRoomCode().equals("L")) {
				// From the lounge ("L"), this user first asks for the opponent's room with wait
				// "RV"; RegistrationResultCallback handles what follows for that name.
				this.setRoomStatus(player.getRoomCode(), "RV");
				application.addLoginListener(new RegistrationResultCallback(this, name));
			} else {
				this.showChallengingDialog(name, player.getWaitCode());
			}
		}

	}


	public void clickLogout(View view) {
		// Dialog id 31 routes a positive answer to onChoiceChanged case 31, which clears the
		// record pages and reopens the entry page.
		OkCancelDialogFragment.showById(this.getSupportFragmentManager(), 31, null, this.getString(R.string.LogoutOK), true);
	}


	public final void onSessionLost() {
		this.registerChallengedReceiver();
	}


	public final void onAccountInfo(JSONObject ev) {
		if (this.isValidTimeCondition(ev)) {
			// isValidTimeCondition already sends a denial when it fails, so nothing else is needed
			// on that path.
			this.resumeGame(ev, ev.optBoolean("resume"));
		}
	}


	/**
	 * Creates a new player and loads the challenge sound at priority 1 when sound is on; otherwise
	 * it drops the player.
	 */
	public final void loadChallengeSound(boolean hasSound) {
		if (hasSound) {
			soundPool = SoundPlayer.fromSettings();
			challengeSoundId = soundPool.load(this, R.raw.challenge, 1);
		} else {
			soundPool = null;
		}

	}


	@Override
	public final void finish() {
		d_2.d();
		super.finish();
	}


	/**
	 * Dispatches dialog results by the id each dialog was shown with: 10 time control, 11
	 * challenging progress, 30 back-press logout, 31 logout button, 10002 forced-logout notice.
	 * The remaining ids come from dialogs shown outside this class.
	 */
	@Override
	public final void onChoiceChanged(int which, DialogInterface dialog, boolean positive) {
		switch (which) {
			case 10:
				ProgressDialogFragment.dismissProgressById(this.getSupportFragmentManager(), 1);
				if (positive) {
					String handicapSpinner ;
					View handicapSpinnerBox = ((Dialog) dialog).findViewById(R.id.challenge_handicap) ;
					if (handicapSpinnerBox != null) {
						// Round-trips the spinner position through a string: position 2 becomes
						// "2", then HANDICAPS[2]. Without the handicap spinner, index 0 is used.
						handicapSpinner = ((Spinner) handicapSpinnerBox).getSelectedItemPosition() + "" ;
					} else {
						handicapSpinner = "0" ;
					}
					String handicap = Lanrinia24App.HANDICAPS[Integer.parseInt(handicapSpinner)] ;

					String waitSpinner ;
					// In room "M" the wait is fixed to "15" and the time spinner is not read.
					if ("M".equals(getCurrentAccount().getRoomCode())) {
						waitSpinner = "15" ;
					} else {
						waitSpinner = ((Spinner) ((Dialog) dialog).findViewById(R.id.challenge_time))
								.getSelectedItemPosition() + "" ;
						waitSpinner = Lanrinia24App.NORMAL_WAITS[Integer.parseInt(waitSpinner)] ;
					}
					String opponentName = ((TextView) ((Dialog) dialog).findViewById(R.id.opponent_name)).
							getText().toString() ;

					// Returns before the dismissal below, so the time-control dialog stays open
					// for another choice.
					if (waitSpinner.equals("S2") && opponentName.startsWith("#")) {
						String message = this.getString(R.string.ItCannotChallengeTheUserWithTheShort2Condition);
						OkDialogFragment.showMessage(this.getSupportFragmentManager(), message);
						return;
					}

					UiHelper.dismissByTag(this.getSupportFragmentManager(), "ChallengingDialogFragment") ;
					MatchStatus account = getCurrentAccount();
					if (account != null) {
						application.challenge(opponentName, account.getRoomCode(), handicap, waitSpinner);
						application.addLoginListener(this.challengeCanceledReceiver);
						application.addLoginListener(this.challengeConfirmReceiver);
						String message = this.getString(R.string.MsgChallenging);
						ProgressDialogFragment.showProgressDialog(application.getCurrentScreen().getSupportFragmentManager(),
								message, true, 11, true, "currentShowingDialog");
					}
				} else {
					// Cancelling re-adds the incoming-challenge receiver that challengeSpectate
					// removed.
					UiHelper.dismissByTag(this.getSupportFragmentManager(), "ChallengingDialogFragment") ;
					this.registerChallengedReceiver();
				}
				break;
			case 11:
				// Only a negative answer (the user cancels the wait) sends CHALLENGE_CANCEL; the
				// wait dialog tagged "waitToCancel" is shown with id 0.
				if (!positive) {
					application.sendCommand("cmd", "CHALLENGE_CANCEL");
					ProgressDialogFragment.showProgressDialog(this.getSupportFragmentManager(), 
							this.getString(R.string.PleaseWaitToCancel), true, 0, false, "waitToCancel");
				}
				break;
			case 13:
			case 15:
				dismissCurrentDialog();
				this.registerChallengedReceiver();
				break;
			case 41:
				if (positive) {
					// A logged-in user gets the record pages cleared and the entry page opened
					// with WILL_REGISTER true; anyone else goes through requestMoveOut.
					if (isLoggedIn()) {
						this.popRecordBackStack();
						this.openEntryPage(null, null, true);
					} else {
						requestMoveOut();
					}
				}
				break;
			case 201:
				if (positive) {
					requestMoveOut() ;
				}
				break;
			case 301:
				if (positive) {
					application.getMatchSession().refreshUser();
				}
				break;
			// Answer to showLogoutDialog; its OK reopens the entry page.
			case 10002:
				returnToPlayersTab();
				break;
			case 30:
				if (positive) {
					// LOGOUT goes out on the open connection before LogoutTask stops it (both run in order)
					popRecordBackStack();
					new LogoutTask(this).execute(Boolean.FALSE);
				}
				break;
			case 31:
				if (positive) {
					popRecordBackStack();
					this.openEntryPage(null, null, false);
				}
				break;
			default:
		}
	}


	/**
	 * Sent once after login, through roomPending. While a game is connected the flag stays set, so
	 * a later call can still send it. When isLoggedIn() is true, the room is CmdRoomFree if
	 * remaining games is above 0, else CmdLounge; otherwise the saved room and wait are reused.
	 */
	public final void updateWaitRoom() {
		if (this.roomPending && !application.getGameManager().isConnected()) {
			this.roomPending = false;
			String room;
			String wait;
			if (isLoggedIn()) {
				int freeGames = application.getRemainingGuestGames();
				room = this.getString(freeGames > 0 ? R.string.CmdRoomFree : R.string.CmdLounge) ;
				wait = this.getString(R.string.CmdWaitNormal);
			} else {
				String[] savedRoomAndWait = application.getSavedRoomAndWait();
				room = savedRoomAndWait[0];
				wait = savedRoomAndWait[1];
			}
			this.setRoomStatus(room, wait);
		}

	}


	/**
	 * Silently does nothing when the change-room button fragment is absent.
	 */
	public final void setRoomStatus(String room, String wait) {
		ChangeRoomButtonFragment changeRoomButtonFragment 
				= ChangeRoomButtonFragment.findFragment(this);
		if (changeRoomButtonFragment == null) {
			return;
		} else {
			changeRoomButtonFragment.requestRoom(room, wait);
		}

	}


	public final void onChallengeDenied(boolean reserve) {
		dismissCurrentDialog();
		application.removeLoginListener(challengeCanceledReceiver);

		// respondToChallenge dismisses the dialog and removes the cancel receiver again, so
		// repeating both here is harmless; it also re-adds the challenged receiver.
		this.respondToChallenge("DENIAL", reserve);
		FragmentManager fm = application.getCurrentScreen().getSupportFragmentManager();
		if (fm != null) {
			UiHelper.dismissByTag(fm, "ItemListDialogFragment") ;
		}

	}


	/**
	 * Order: close the dialog, stop listening for cancels, accept new challenges, send the reply,
	 * then let the game manager show its cancel dialog.
	 */
	public final void respondToChallenge(String response, boolean reserve) {
		dismissCurrentDialog();
		application.removeLoginListener(challengeCanceledReceiver);

		registerChallengedReceiver();
		application.sendChallengeResponse(reserve, false, response);
		application.getGameManager().showCancelDialog();
	}


	public final void denyChallenge(boolean reserve) {
		this.respondToChallenge("DENIAL", reserve);
	}


	public final void registerLoginResult() {
		application.addLoginListener(loginResultReceiver);
	}


	public final void markMoving() {
		moving = true;
	}


	/**
	 * Returns -1 when the players-list fragment is absent.
	 */
	public final int getPlayerListIndex() {
		PlayersListFragment fragment = getPlayersListFragment();
		return fragment != null ? fragment.getClassIndex() : -1;
	}


	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the entry page started by openEntryPage, is handled here; any other
		// code goes to the superclass.
		if (requestCode != 1) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			try {
				// The entry page returns the login response as a JSON string under "my_data"; a
				// parse error skips onLoginResponse but the login request below still runs.
				JSONObject json = new JSONObject(data.getStringExtra("my_data"));
				getIntent().putExtra("block", data.getStringExtra("block")); // onLoginResponse reads the guest's class here
				this.onLoginResponse(json);
			} catch (JSONException e) {
			}

			if (!isLoggedIn()) {
				this.requestLogin();
			}
		} else {
			// Leaving the entry page without RESULT_OK starts a LogoutTask with FALSE.
			new LogoutTask(this).execute(Boolean.FALSE);
		}

	}


	/**
	 * Each tab first tries its own back handling: record and contents pop child fragments, the
	 * players list pops its large fragment, and My Page closes a blacklist view. Only when that
	 * handled nothing does back press lead to logout: a confirm dialog (id 30) when isLoggedIn()
	 * is true, otherwise an immediate LogoutTask with TRUE.
	 */
	@Override
	public final void onBackPressed() {
		boolean backProcessed;
		if ("Record".equals(currentTabName)) {
			if (this.isFragmentBackHandled(R.id.recordFragment)) {
				return;
			}
		} else if ("Contents".equals(currentTabName)) {
			if (this.isFragmentBackHandled(R.id.contentsFragment)) {
				return;
			}
		} else if ("PlayersList".equals(currentTabName)) {
			PlayersListFragment playersListFragment = getPlayersListFragment();
			backProcessed = false;
			if (playersListFragment != null) {
				backProcessed = playersListFragment.popLargeFragment();
			}

			if (backProcessed) {
				return;
			}
		} else if ("MyPage".equals(currentTabName)) {
			Fragment largeFragment = getSupportFragmentManager().findFragmentById(R.id.largeFragmentContainer);
			if (largeFragment instanceof BlacklistCallback) {
				((BlacklistCallback) largeFragment).closeBlacklist(this);
				return;
			}
		} else if (getSupportFragmentManager().popBackStackImmediate()) {
			return;
		}

		if (isLoggedIn()) {
			OkCancelDialogFragment.showById(this.getSupportFragmentManager(), 30, null, this.getString(R.string.LogoutOK), true);
		} else {
			new LogoutTask(this).execute(Boolean.TRUE);
		}

	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main);
		// Makes the hardware volume keys adjust the ring stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_RING);

		BillingService client = new BillingService(this, KeyProvider.createPublicKey(this, getString(R.string.encr_pub_key)));
		this.authClient = client;
		this.authHelper = new AuthHelper(this, client);
		client.setCallback(new EntryPageCallback(this));

		// Must be set before startLoginFlow below and before any static helper runs.
		application = Lanrinia24App.getInstance() ;
		application.setMainActivity(this);

		TabHost tabHost = this.findViewById(android.R.id.tabhost);
		tabHost.setup();
		// Matches the first tab added, which TabHost selects by default. The listener is attached
		// only after the tabs exist, so adding them does not call onTabChanged.
		currentTabName = "PlayersList";
		this.addTab(tabHost, R.drawable.group, R.string.PlayerList, "PlayersList", R.id.playersListFragment);
		this.addTab(tabHost, R.drawable.search_tab, R.string.Book, "Record", R.id.recordFragment);
		this.addTab(tabHost, R.drawable.user_profile, R.string.YourInformation, "MyPage", R.id.myPageFragment);
		this.addTab(tabHost, R.drawable.contents, R.string.Contents, "Contents", R.id.contentsFragment);
		tabHost.setOnTabChangedListener(this);
		// A re-created activity does not start login here; onRestoreInstanceState decides instead.
		if (savedInstanceState == null) {
			this.startLoginFlow();
		}

		this.loadChallengeSound(application.getBoolPref("AdPl")) ;
		this.lastTimestamp = 0L;
		// One listener (kind 1) serves the move-dojo buttons on both the players-list and My Page
		// views.
		PurchaseClickListener moveDojoListener = new PurchaseClickListener(this, 1);
		this.findViewById(R.id.playersListFragment).findViewById(R.id.moveDojo).setOnClickListener(moveDojoListener);
		View myPage = this.findViewById(R.id.myPageFragment);
		myPage.findViewById(R.id.moveDojo).setOnClickListener(moveDojoListener);
		myPage.findViewById(R.id.accountAcquireButton).setOnClickListener(new MenuClickListener(this, 2));

		this.loginRetriesLeft = 3;
		// When the stored "OwSc" time has passed, the Contents tab (index 3) is selected. The
		// listener is attached by now, so currentTabName becomes "Contents".
		if (application.getLongPref("OwSc") < System.currentTimeMillis()) {
			TabHost contentsHost = findViewById(android.R.id.tabhost);
			if (contentsHost.getCurrentTab() != 3) {
				contentsHost.setCurrentTab(3);
				Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.contentsFragment);
				ContentsFragment contentsFragment = fragment instanceof ContentsFragment ? (ContentsFragment) fragment : null;
				if (contentsFragment != null) {
					contentsFragment.setShowDojoOnResume();
				}
			}
		}

		// Each fragment is added only if its tag is not found, so no fragment is duplicated; all
		// additions share one transaction, committed only when something was added.
		if (savedInstanceState == null) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			boolean added = false;
			if (fm.findFragmentByTag("RecordFragment") == null) {
				transaction.add(R.id.recordFragment, new RecordPageFragment(), "RecordFragment");
				added = true;
			}

			if (fm.findFragmentByTag("ChangeRoomButtonFragment") == null) {
				transaction.add(R.id.change_room_fragment, new ChangeRoomButtonFragment(), "ChangeRoomButtonFragment");
				added = true;
			}

			if (fm.findFragmentByTag("ContentsFragment") == null) {
				ContentsFragment contentsFragment = new ContentsFragment();
				transaction.add(R.id.contentsFragment, contentsFragment, "ContentsFragment");
				contentsFragment.setShowDojoOnResume();
				added = true;
			}

			if (added) {
				transaction.commit();
			}
		}

	}


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, e_2.g(this));
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected final void onDestroy() {
		// Removing the receiver and cancelling the timer stop callbacks from reaching this
		// activity after it is destroyed.
		super.onDestroy();
		application.removeLoginListener(challengedReceiver);
		if (reconnectTimer != null) {
			reconnectTimer.cancel();
		}
	}


	@Override
	protected final void onPause() {
		super.onPause();

	}


	/**
	 * Coming back from a deliberate move, it reloads the penalty time and stops if that time has
	 * already passed. Otherwise it restarts login without a dojo, or refreshes the user and,
	 * outside normal mode, fetches account info. Coming back after a plain stop, it restarts login
	 * flow when the application is ready, or shows reconnect progress and retries in one second.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		if (suspendState != null) {
			suspendState.pause();
		}

		if (moving) {
			moving = false;
			lastTimestamp = application.getPenaltyTime();
			if (lastTimestamp < System.currentTimeMillis()) {
				return;
			}
			if (!application.isDojoSelected()) {
				application.startLogin(loginResultReceiver, loginListener);
				return;
			}
			application.getMatchSession().refreshUser();
			if (!application.isNormalMode()) {
				MatchPanel account = getCurrentAccount();
				String systemString ;
				try {
					// The name and password are URL-encoded so characters such as spaces or '&'
					// stay inside their query values. UTF-8 is always supported in Java; the
					// fallback formats the URL without arguments.
					systemString = getString(R.string.account_info_url,
							URLEncoder.encode(account.getName(), "UTF-8"),
							URLEncoder.encode(application.getPlayerPassword(), "UTF-8"));
				} catch (UnsupportedEncodingException uee) {
					systemString = getString(R.string.account_info_url);
				}

				JsonFetchTask infoFetcher = 
						new JsonFetchTask(new EntryPageCallback(this));
				infoFetcher.execute(new String[]{systemString});
			}
			return;
		}
		if (application.isReady()) {
			this.startLoginFlow();
			return;
		}
		ProgressDialogFragment.showProgressById(this.getSupportFragmentManager(), getString(R.string.ReconnectStart), false, 21);
		if (this.reconnectTimer != null) {
			this.reconnectTimer.cancel();
		}
		this.reconnectTimer = new Timer();
		MainActivityTimerTask task = new MainActivityTimerTask(this);
		this.reconnectTimer.schedule(task, 1000L);

	}


	/**
	 * The class index is restored silently, and the saved account is used only when the session
	 * has none. A restore during a deliberate move redraws the lobby and players tab; otherwise
	 * the login flow runs again. When no account was saved, only the index and moving flag are
	 * restored.
	 */
	@Override
	protected final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MatchPanel loginUser = getCurrentAccount();
		Serializable obj = savedInstanceState.getSerializable("MY_ACCOUNT");
		String classIndex = "CLASS_IDX";

		int idx = savedInstanceState.getInt(classIndex, -1);
		PlayersListFragment playersListFragment = getPlayersListFragment();
		if (playersListFragment != null) {
			playersListFragment.setClassIndexSilently(idx);
		}

		moving = savedInstanceState.getBoolean("MOVING");
		if (obj instanceof MatchPanel) {
			if (loginUser == null) {
				loginUser = (MatchPanel) obj;
				application.getMatchSession().setUser(loginUser);
			}

			if (moving) {
				this.refreshPlayerAndDojo();
				playersListFragment = getPlayersListFragment();
				if (playersListFragment != null) {
					playersListFragment.populateClasses(loginUser, idx);
				}

				this.selectPlayersTab();
			} else {
				this.startLoginFlow();
			}
		}

	}


	@Override
	protected final void onResume() {
		super.onResume();
		application.scheduleDelayed(new MainActivityRunnable(this, 0), 0L);
		this.refreshRecordFragment();
	}


	/**
	 * Writes the same three keys onRestoreInstanceState reads: CLASS_IDX, MOVING and MY_ACCOUNT,
	 * the last only when logged in.
	 */
	@Override
	protected final void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		MatchPanel loginUser = getCurrentAccount();
		PlayersListFragment fragment = this.getPlayersListFragment();
		if (fragment != null) {
			out.putInt("CLASS_IDX", fragment.getClassIndex());
		}

		out.putBoolean("MOVING", this.moving);
		if (loginUser != null) {
			out.putSerializable("MY_ACCOUNT", loginUser);
		}

	}


	@Override
	public final void onStart() {
		super.onStart();
		application.getMatchSession().addListener(accountListener);
		ProgressDialogFragment.dismissProgress(this.getSupportFragmentManager());
		application.setCurrentScreen(this);
		application.clearLoginState();

		boolean shouldrefresh;
		// When isSessionActive() is false, the player and dojo views are refreshed only on the
		// first start (lastTimestamp still 0), after which it holds the penalty time.
		if (!isSessionActive()) {
			shouldrefresh = (lastTimestamp == 0L);
			lastTimestamp = application.getPenaltyTime();
		} else {
			shouldrefresh = true;
		}

		if (shouldrefresh) {
			refreshPlayerAndDojo();
		}

		ChallengeManager gameManager = application.getGameManager() ;
		// With a game connected, this screen becomes its host, and a suspended game's last message
		// is offered again as a challenge dialog when its time condition is valid.
		if (gameManager.isConnected()) {
			gameManager.setHost(this) ;
			if (gameManager.isSuspended()) {
				JSONObject ev = gameManager.getLastMessage() ;
				if (isValidTimeCondition(ev)) {
					resumeGame(ev, ev.optBoolean("resume"));
				}
			}

			ChangeRoomButtonFragment fragment 
					= ChangeRoomButtonFragment.findFragment(this) ;
			if (fragment != null) {
				fragment.updateResumeCounter() ;
			}
		} else {
				// ゲーム中以外は常時Challengedレシーバを登録
			this.registerChallengedReceiver() ;
		}

		// the rating prompt is shown on every tenth count up to 30
		boolean showRatingPrompt = false;
		// Example: APN 10 shows the prompt and stores 11; APN 31 sets "ARH" instead; APN 0 shows
		// nothing.
		if (RatingDialogFragment.shouldShowRatingDialog()) {
			int promptCount = Lanrinia24App.getInstance().getIntPrefOrDefault("APN", 0);
			if (promptCount != 0) {
				if (promptCount > 30) {
					Lanrinia24App.getInstance().putBoolPref("ARH", true);
				} else if (promptCount % 10 == 0) {
					showRatingPrompt = true;
				}
			}
		}

		if (showRatingPrompt) {
			FragmentManager fm = this.getSupportFragmentManager();
			Lanrinia24App app = Lanrinia24App.getInstance();
			app.putIntPref("APN", app.getIntPrefOrDefault("APN", 0) + 1);
			Bundle args = new Bundle();
			args.putInt("ID", 50);
			RatingDialogFragment dlg = new RatingDialogFragment();
			dlg.setArguments(args);
			dlg.setStyle(0, R.style.CenterTitleDialog);
			ProgressDialogFragment.showDialog(fm, dlg, "ASODialogFragment");
		}

		// Checked separately from the rating prompt, so both dialogs can appear on the same start.
		if (AsoPromptDialogFragment.isPromptDue() && Lanrinia24App.getInstance().getFlag("ASW", false)) {
			FragmentManager fm = this.getSupportFragmentManager();
			Bundle args = new Bundle();
			String keyId = "ID";
			args.putInt(keyId, 50);
			AsoPromptDialogFragment dlg = new AsoPromptDialogFragment();
			dlg.setArguments(args);
			dlg.setStyle(0, R.style.CenterTitleDialog);
			ProgressDialogFragment.showDialog(fm, dlg, "StoreReviewFragment");
		}


	}


	@Override
	protected final void onStop() {
		super.onStop();
		FragmentManager fm = this.getSupportFragmentManager();
		String tag = "OkCancelDialogFragment";
		// An open OK/Cancel dialog is dismissed whenever the screen stops.
		Fragment okCancelDialog = fm.findFragmentByTag(tag);
		if (okCancelDialog instanceof OkCancelDialogFragment) {
			((OkCancelDialogFragment) okCancelDialog).dismiss();
		}

		application.getMatchSession().removeListener(this.accountListener);
		// When moving to another screen on purpose, or when the screen is re-created for a
		// configuration change such as a rotation, stopping neither records a suspension nor
		// clears the game state.
		if (moving || isChangingConfigurations()) {
			return;
		}

		// Logged in with a dojo, a stop begins a suspension timer and asks for the lounge in
		// normal wait mode; otherwise the game state is cleared and ToastOrDialogRunnable kind 3
		// runs on a new thread.
		if (isLoggedIn() 
				&& application.isDojoSelected()) {
			CountdownTimer state = new CountdownTimer();
			suspendState = state;
			state.start();
			String lounge = this.getString(R.string.CmdLounge);
			String waitNormal = this.getString(R.string.CmdWaitNormal);
			this.setRoomStatus(lounge, waitNormal);
		} else {
			application.getGameManager().clearState();
			new Thread(new ToastOrDialogRunnable(3, this)).start();
		}

	}


	@Override
	public final void onTabChanged(String tabName) {
		// Reselecting the current tab does nothing; refreshRecordFragment acts only when the new
		// tab is Record.
		if (!tabName.equals(this.currentTabName)) {
			this.currentTabName = tabName;
			if (tabName.equals("PlayersList")) {
				PlayersListFragment fragment = getPlayersListFragment();
				if (fragment != null) {
					fragment.refreshIfStale();
				}
			}
			this.refreshRecordFragment();
		}

	}


	public final void selectPlayersTab() {
		PlayersListFragment fragment = getPlayersListFragment();
		if (fragment != null) {
			// Switches to tab 0 only when the fragment reports that it requested the player list.
			boolean requested = fragment.requestPlayers();
			if (requested) {
				TabHost tabHost = this.findViewById(android.R.id.tabhost);
				if (tabHost.getCurrentTab() != 0) {
					tabHost.setCurrentTab(0);
				}
			}
		}

	}


	public final void returnToPlayersTab() {
		// Goes through openEntryPage, which also selects tab 0 and sets moving before leaving.
		this.openEntryPage(null, null, false);
	}


	/**
	 * Valid only when a current screen exists, is not AccountInfoActivity, and the event's
	 * "timeCondition" is one of NORMAL_WAITS. Every other case sends a non-reserve DENIAL as a
	 * side effect and returns false.
	 */
	public final boolean isValidTimeCondition(JSONObject ev) {
		boolean valid = false;
		FragmentActivity currentScreen = application.getCurrentScreen();
		if (currentScreen != null && !(currentScreen instanceof AccountInfoActivity)) {
			String timeCondition = ev.optString("timeCondition");
			List<String> waits = Arrays.asList(Lanrinia24App.NORMAL_WAITS);
			if (!waits.contains(timeCondition)) {
				this.denyChallenge(false);
			} else {
				valid = true;
			}
		} else {
			this.denyChallenge(false);
		}

		return valid;
	}


	public final boolean isMoving() {
		return this.moving ;
	}


	public final void requestMoveOut() {
		ChallengeManager gameManager = application.getGameManager() ;
		boolean isTimeoutScheduled = gameManager.isTimeoutScheduled() ;
		// While a timeout is scheduled, the user gets a warning and stays here.
		if (isTimeoutScheduled) {
			String warning = getString(R.string.WarnWaitInterruption) ;
			OkDialogFragment.showMessage(getSupportFragmentManager(), warning) ;
		} else {
			boolean openAccountInfo = AccountInfoActivity.openAccountInfo(this) ;
			// moving is set only when AccountInfoActivity actually opened, so a failed open leaves
			// onStop's suspension handling in place.
			if (openAccountInfo) {
				this.moving = true ;
			}
		}
	}

}
