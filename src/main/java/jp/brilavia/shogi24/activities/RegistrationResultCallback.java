/*
 * Login listener for REGISTRATION_RESULT replies: it removes itself on the first reply, ignores a
 * failed one, and on success opens MainActivity's challenging dialog for the stored user name and
 * the reply's room.
 */
package jp.brilavia.shogi24.activities;

import app.net.LoginResultListener;

import org.json.JSONObject;

final class RegistrationResultCallback extends LoginResultListener {
  private String userName;
  final MainActivity mainActivity;

  public RegistrationResultCallback(MainActivity activity, String username) {
    super("REGISTRATION_RESULT");
    mainActivity = activity;
    this.userName = username;
  }

  @Override
  public void onResponse(JSONObject json) {
      MainActivity.application.removeLoginListener(this);

      if (!json.optBoolean("result", false)) {
        // とりあえずエラー処理はなし
        return;
      }

      String challengingName = this.userName;
      String room = json.optString("room");
      mainActivity.showChallengingDialog(challengingName, room);

      this.userName = null;
  }
}
