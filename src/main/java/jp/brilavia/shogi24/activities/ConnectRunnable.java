package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.Lanrinia24App;

import app.net.LoginResultListener;

/**
 * Background guest login. Timers are stopped before connecting so none fires during the login;
 * the callback is added after that, as stopping them drops every listener.
 */
final class ConnectRunnable implements Runnable {
  final EntryPageActivity activity;
  final String strength;
  final LoginResultListener callback;

  ConnectRunnable(EntryPageActivity activity, String strength, LoginResultListener callback) {
    this.activity = activity;
    this.strength = strength;
    this.callback = callback;
  }

  @Override
  public void run() {
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.stopAllTimers();
    app.addLoginListener(callback);
    app.loginAsGuestOsaka(strength, activity.connectListener);
  }
}
