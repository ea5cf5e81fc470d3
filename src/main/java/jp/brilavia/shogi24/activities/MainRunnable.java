/*
 * Runs one of four UI actions chosen by type, and target must be the class that case casts to.
 * Type 0 notifies the game fragment of an AbstractGameActivity of a disconnect. Type 1 shows
 * MainActivity's close dialog, type 2 closes progress dialog 21 and starts the login flow, and any
 * other type dismisses progress and refreshes accounts.
 */
package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.GameFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import premium.PremiumCheckTask;

final class MainRunnable implements Runnable {
  public final int type;
  final Object target;

  public MainRunnable(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public void run() {
    switch (type) {
    case 0: {
      GameFragment gameFragment = ((AbstractGameActivity) target).getGameFragment();
      if (gameFragment != null) gameFragment.onDisconnected();
      break;
    }
    case 1:
      MainActivity.showCloseDialog(((MainActivityRunnable) this.target).activity);
      // The check runs only for a non-guest whose stored PrLmPl time is earlier than now; its
      // result goes to a LobbyCallback of type 2 wrapping this runnable.
      if (!MainActivity.application.isGuest()
          && MainActivity.application.getLongPref("PrLmPl") < System.currentTimeMillis()) {
        LobbyCallback callback = new LobbyCallback(2, this);
        int i = PremiumCheckTask.NONE;
        Lanrinia24App app = Lanrinia24App.getInstance();
        new PremiumCheckTask(app, app.getLoginName(), app.getPlayerPassword(), callback).execute(new Void[0]);
      }
      break;
    case 2: {
      MainActivity activity = (MainActivity) target;
      ProgressDialogFragment.dismissProgressById(activity.getSupportFragmentManager(), 21);
      activity.startLoginFlow();
      break;
    }
    default: {
      MainActivityRunnable this0 = (MainActivityRunnable) target;
      ProgressDialogFragment.dismissProgress(this0.activity.getSupportFragmentManager());
      MainActivity activity1 = this0.activity;
      // Accounts are refreshed only when an auth client exists.
      if (activity1.authClient != null) MainActivity.refreshAccounts(activity1);
      break;
    }
    }
  }
}
