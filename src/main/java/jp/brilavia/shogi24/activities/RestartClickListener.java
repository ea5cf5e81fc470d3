/*
 * OK handler of the session-missing dialog: releases the game fragment if any, finishes the game
 * activity and starts MainActivity with the VIEW action so login begins again.
 */
package jp.brilavia.shogi24.activities;

import android.content.DialogInterface;
import android.content.Intent;

import jp.brilavia.shogi24.fragments.GameFragment;

final class RestartClickListener implements DialogInterface.OnClickListener {
  final AbstractGameActivity activity;

  RestartClickListener(AbstractGameActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(activity, MainActivity.class);
    intent.setAction("android.intent.action.VIEW");
    GameFragment gameFragment = activity.getGameFragment();
    if (gameFragment != null) gameFragment.release();
    activity.finish();
    // 改めて再ログイン
    activity.startActivity(intent);
  }
}
