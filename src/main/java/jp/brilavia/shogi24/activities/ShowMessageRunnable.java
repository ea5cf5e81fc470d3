/*
 * Shows a message in an OK dialog on EntryPageActivity's fragment manager, wrapped in a Runnable
 * so it can be posted to the UI thread.
 */
package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.fragments.OkDialogFragment;

final class ShowMessageRunnable implements Runnable {
  final EntryPageActivity activity;
  final String message;

  ShowMessageRunnable(EntryPageActivity activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public void run() {
    OkDialogFragment.showMessage(activity.getSupportFragmentManager(), message);
  }
}
