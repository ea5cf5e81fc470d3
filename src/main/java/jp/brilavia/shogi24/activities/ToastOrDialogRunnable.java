/*
 * Runs one UI action chosen by type, casting target to what that case expects. Type 0 shows
 * FailToGetPrice in AccountInfoActivity, and type 1 shows a long reconnect toast for an
 * EntryPageCallback's activity. Type 2 dismisses EntryPageActivity's progress dialog, and any
 * other type stops the app's connection, ignoring target.
 */
package jp.brilavia.shogi24.activities;

import android.widget.Toast;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

final class ToastOrDialogRunnable implements Runnable {
  public final int type;
  final Object target;

  public ToastOrDialogRunnable(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  @Override
  public void run() {
    switch (type) {
    case 0: {
      AccountInfoActivity activity = (AccountInfoActivity) target;
      OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.FailToGetPrice));
      break;
    }
    case 1: {
      EntryPageActivity entryPageActivity = (EntryPageActivity) ((EntryPageCallback) target).activity;
      Toast.makeText(entryPageActivity, R.string.TellReconnectForBadConnect, Toast.LENGTH_LONG).show();
      break;
    }
    case 2:
      ProgressDialogFragment.dismissProgress(((EntryPageActivity) target).getSupportFragmentManager());
      break;
    default:
      MainActivity.application.stopConnection();
      break;
    }
  }
}
