/*
 * Handles the server's JSON reply to an account login. A null reply, or one whose result flag is
 * not true, dismisses the progress dialog and shows an error. A successful reply is turned into an
 * intent by AccountInfoActivity.buildIntentFromJson. That intent goes with a LoginDataCallback to
 * a PremiumCheckTask, which continues once the premium expiry is known.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import app.net.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import premium.PremiumCheckTask;

final class LoginResultCallback implements JsonCallback {
  final FragmentManager fragmentManager;
  final Activity activity;
  final String userName;
  final String password;
  final int requestCode;

  LoginResultCallback(FragmentManager fragmentManager, FragmentActivity activity, String userName, String password) {
    this.fragmentManager = fragmentManager;
    this.activity = activity;
    this.userName = userName;
    this.password = password;
    // Fixed at 1; LoginDataCallback passes it to startActivityForResult.
    requestCode = 1;
  }

  @Override
  public void onResult(JSONObject result) {
    { AccountInfoActivity.LOG.getClass();
      }
    { AccountInfoActivity.LOG.getClass();
      }
    Activity activity = this.activity;
    // optBoolean defaults to false, so a reply with no result field counts as a refused login.
    if (result == null) {
      ProgressDialogFragment.dismissProgress(fragmentManager);
      OkDialogFragment.showMessage(fragmentManager, activity.getString(R.string.TellReconnectForBadConnect));
    } else if (!result.optBoolean("result", false)) {
      ProgressDialogFragment.dismissProgress(fragmentManager);
      OkDialogFragment.showMessage(fragmentManager, activity.getString(R.string.LOGIN_ERROR));
    } else {
      Intent intent;
      try {
        // A malformed success reply is reported with the same message as a lost connection.
        intent = AccountInfoActivity.buildIntentFromJson(activity, result);
      } catch (JSONException e) {
        ProgressDialogFragment.dismissProgress(fragmentManager);
        OkDialogFragment.showMessage(fragmentManager, activity.getString(R.string.TellReconnectForBadConnect));
        return;
      }
      LoginDataCallback dataCallback = new LoginDataCallback(this, intent);
      // The progress dialog stays open here; LoginDataCallback dismisses it once the premium check
      // completes.
      new PremiumCheckTask(activity, userName, password, dataCallback).execute(new Void[0]);
    }
  }

  public void onError() {
    ProgressDialogFragment.dismissProgress(fragmentManager);
    int i = AccountInfoActivity.NONE;
    OkDialogFragment.showMessage(fragmentManager, activity.getString(R.string.DownloadInfoFailByMemory));
  }
}
