/*
 * Hosts the login entry screen: it places one EntryFragment in the fullScreen container and offers
 * three ways to start a login: by account, as a guest through loginAsGuestTokyo on the calling
 * thread, or as a guest through a background ConnectRunnable. Each path shows a progress dialog
 * first, registers the given LoginResultListener on the app singleton, and routes server replies
 * to connectListener. The static helpers act only when the fragment's host is an
 * EntryPageActivity. onStart clears login state, resets the dojo and stops timers; onStop cancels
 * the retry timer and resets the dojo unless loginFinished is set.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.EntryFragment;
import jp.brilavia.shogi24.fragments.OkCancelDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import app.net.LoginResultListener;
import app.net.ConnectionListener;
import app.ui.MultiChoiceListener;

import org.json.JSONObject;

public class EntryPageActivity extends FragmentActivity implements MultiChoiceListener {
  /**
   * 将棋24サーバからの応答を受け取るコールバック。
   */
  ConnectionListener connectListener = new EntryPageCallback(this);

  /**
   * Set only by returnLoginResult; when true, onStop skips resetDojo, so a successful login keeps
   * its dojo after this activity finishes.
   */
  private boolean loginFinished;

  public static final int MENU_GROUP_ID = 0;

  /**
   * Passed to OkCancelDialogFragment.show in showMaxUsersDialog; onChoiceChanged matches on it to
   * recognise that dialog's answer.
   */
  private static final int MAX_USERS_DIALOG_ID = 60;

  /** Strength of the guest login refused with MAXUSERS, for the retry at the other dojo. */
  private String maxUsersRank;

  static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(EntryPageActivity.class);

  /**
   * Posts a ToastOrDialogRunnable of type 2, which dismisses the progress dialog on the UI thread;
   * nothing happens when the fragment is detached (getActivity null) or hosted elsewhere.
   */
  public static void dismissProgress(Fragment fragment) {
    FragmentActivity activity = fragment.getActivity();
    if (activity instanceof EntryPageActivity) {
      activity.runOnUiThread(new ToastOrDialogRunnable(2, activity));
    }
  }

  /**
   * Returns RESULT_OK with the JSON text under my_data and the id under block, starts the hello
   * timer and sets mode 2; loginFinished is set so the onStop that follows finish keeps the dojo.
   */
  public static void returnLoginResult(Fragment fragment, JSONObject json, String id, Lanrinia24App app) {
    FragmentActivity activity = fragment.getActivity();
    if (activity instanceof EntryPageActivity) {
      EntryPageActivity activity1 = (EntryPageActivity) activity;
      activity1.setResult(Activity.RESULT_OK, new Intent().putExtra("my_data", json.toString()).putExtra("block", id));
      app.startHelloTimer();
      app.setMode(2);
      activity1.loginFinished = true;
      activity1.finish();
    }
  }

  /**
   * ログイン処理を開始する。
   * 
   * @param callback 将棋24サーバからの応答を受け取るコールバック
   * @param userName ユーザ名
   * @param password パスワード
   */
  public void loginWithPassword(LoginResultListener callback, String userName, String password, String dojoName) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    ProgressDialogFragment.showMessage(fragmentManager, getString(R.string.Logining));
    Lanrinia24App app = Lanrinia24App.getInstance();
    // Registered before the login call, so the listener is in place when the reply comes back.
    app.addLoginListener(callback);
    app.loginWithAccount(userName, password, dojoName, connectListener);
  }

  /**
   * ゲストとしてログイン処理を開始する
   * 
   * @param callback 将棋24サーバからの応答を受け取るコールバック
   * @param strength 選択した棋力の名前
   */
  public void loginAsGuest(LoginResultListener callback, String strength) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    ProgressDialogFragment.showMessage(fragmentManager, getString(R.string.GuestLogining));

    // Unlike loginAsGuestInBackground, this calls loginAsGuestTokyo directly on the calling thread
    // and does not stop the timers first.
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.addLoginListener(callback);
    app.loginAsGuestTokyo(strength, connectListener);
  }

  /**
   * ログイン処理を開始する。
   * @param callback 将棋24サーバからの応答を受け取るコールバック
   * @param strength 選択した棋力の名前
   */
  public void loginAsGuestInBackground(LoginResultListener callback, String strength) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    ProgressDialogFragment.showMessage(fragmentManager, getString(R.string.GuestLogining));

    // The guest login runs on a separate thread so the UI thread is not blocked; ConnectRunnable
    // stops all timers first (which drops every listener) and then adds the callback.
    Thread t = new Thread(new ConnectRunnable(this, strength, callback));
    t.start();
  }

  /**
   * The dojo is full (MAXUSERS on a guest login): offers the guest login at the Osaka dojo with the
   * same strength.
   */
  public void showMaxUsersDialog(String name, String rank) {
    // Kept in a field because the answer arrives later through onChoiceChanged, which retries with
    // this strength.
    maxUsersRank = rank;
    OkCancelDialogFragment.show(getSupportFragmentManager(), MAX_USERS_DIALOG_ID, null, getString(R.string.MaxUsersError), false,
        getString(R.string.OsakaDojo), null, "MaxUsersDialog");
  }

  @Override
  public void onChoiceChanged(int id, DialogInterface dialog, boolean ok) {
    // The retry needs EntryFragment's loginCallback, so it runs only for MAX_USERS_DIALOG_ID, an
    // OK answer and an EntryFragment in fullScreen; anything else does nothing.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fullScreen);
    if (id == MAX_USERS_DIALOG_ID && ok && fragment instanceof EntryFragment) {
      loginAsGuestInBackground(((EntryFragment) fragment).loginCallback, maxUsersRank);
    }
  }

  @Override
  public void finish() {
    super.finish();
    LOG.getClass();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    { LOG.getClass();
      }

    // requestWindowFeature must come before setContentView; Android rejects it once content has
    // been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.entry_page_activity);

    // 中身が空の場合のみフラグメントを入れる。フラグインスタンスをひとつにするため（すでにフラグメントが入っている場合、そのフラグメントを再利用する）
    if (savedInstanceState == null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

      // セットするフラグメントは「ログイン」画面のみ。
      Fragment fragment = new EntryFragment();

      // フラグメントを貼り付ける
      fragmentTransaction.add(R.id.fullScreen, fragment);
      fragmentTransaction.commit();
    }
    // Outside the savedInstanceState check, so each new activity instance, including a re-created
    // one, registers its own listener.
    getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(MENU_GROUP_ID, 0, 0, androidx.core.content.e_2.g(this));
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onStart() {
    super.onStart();
    { LOG.getClass();
      }

    // Each start begins logged out: login state cleared, dojo reset and timers stopped.
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.clearLoginState();
    app.resetDojo();
    app.stopAllTimers();
  }

  @Override
  protected void onStop() {
    super.onStop();

    Lanrinia24App app = Lanrinia24App.getInstance();
    app.cancelRetryTimer();

    if (loginFinished) return;
    app.resetDojo();
  }
}
