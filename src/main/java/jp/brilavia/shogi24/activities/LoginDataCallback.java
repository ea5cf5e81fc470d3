/*
 * Receives the premium expiry from PremiumCheckTask after a successful login, adds user, password
 * and any expiry to the intent built by LoginResultCallback, and dismisses the progress dialog. It
 * then either shows AccountExistActivity's premium prompt or starts the intent for a result.
 */
package jp.brilavia.shogi24.activities;

import android.content.Intent;

import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import premium.PremiumCallback;

final class LoginDataCallback implements PremiumCallback {
  final LoginResultCallback callback;
  final Intent loginIntent;

  LoginDataCallback(LoginResultCallback callback, Intent loginIntent) {
    this.callback = callback;
    this.loginIntent = loginIntent;
  }

  @Override
  public void onResult(Long premiumUntil) {
    LoginResultCallback this0 = callback;
    String loginName = this0.userName;
    Intent intent = loginIntent;
    intent.putExtra("user", loginName);
    // Added only when the check returned a value; the cast unboxes the Long.
    if (premiumUntil != null) intent.putExtra("premium", (long)premiumUntil);
    { ProgressDialogFragment.dismissProgress(this0.fragmentManager);
      }
    intent.putExtra("password", this0.password);

    // premiumUntilが現在時刻より過去ならば未課金
    if (premiumUntil != null && System.currentTimeMillis() < (long)premiumUntil
        && callback.activity instanceof AccountExistActivity) {
      // Premium still active in an AccountExistActivity: the prompt replaces
      // startActivityForResult, and if formatDate returns null neither happens.
      String exp = AccountInfoActivity.formatDate(premiumUntil);
      if (exp != null) {
        ((AccountExistActivity)callback.activity).showPremiumPrompt(intent, exp);
      }
      return;
    }

    callback.activity.startActivityForResult(intent, callback.requestCode);
  }
}
