package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.Lanrinia24App;

/**
 * Background guest login. Timers are stopped before connecting so none fires during the login.
 */
final class ConnectRunnable implements Runnable {
  final EntryPageActivity activity;
  final String uuid;

  ConnectRunnable(EntryPageActivity activity, String uuid) {
    this.activity = activity;
    this.uuid = uuid;
  }

  @Override
  public void run() {
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.stopAllTimers();
    app.loginAsGuestOsaka(uuid, activity.connectListener);
  }
}
