/*
 * Handles the server reply to a premium activation request and always dismisses the progress
 * dialog first. If the reply succeeds with a parsable premium field, it consumes the purchase with
 * a PremiumPurchaseListener carrying the new expiry. On EXIST_NAME or VERIFY_ERROR refusals it
 * checks the expiry again through PremiumCheckTask and PremiumFailureCallback. Any other outcome,
 * including a null reply, asks the user to retry.
 */
package jp.brilavia.shogi24.activities;

import androidx.fragment.app.FragmentActivity;

import billing.BillingCallback;
import billing.Purchase;
import billing.BillingService;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import app.net.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

import premium.PremiumCheckTask;

final class PremiumPurchaseCallback implements JsonCallback {
  final FragmentActivity activity;
  final Purchase ticket;
  final BillingService listener;
  final String userName;
  final String password;
  final String roomId;
  final String roomName;
  final BillingCallback resultCallback;

  PremiumPurchaseCallback(FragmentActivity activity, String userName, String password, BillingService listener, Purchase ticket, String roomId, String roomName, BillingCallback resultCallback) {
    this.activity = activity;
    this.userName = userName;
    this.password = password;
    this.listener = listener;
    this.ticket = ticket;
    this.roomId = roomId;
    this.roomName = roomName;
    this.resultCallback = resultCallback;
  }

  @Override
  // プレミアム有効化リクエスト完了のコールバック
  public void onResult(JSONObject obj) {
    FragmentActivity activity = this.activity;
    { ProgressDialogFragment.dismissProgress(activity.getSupportFragmentManager());
      }
    { AccountInfoActivity.LOG.getClass();
      }
    // A reply with result true but no premium field throws JSONException and falls through to the
    // ngReason check below.
    if (obj != null && obj.optBoolean("result", false)) {
      try {
        String premiumUntilString = obj.getString("premium");
        // The parsed expiry is what PremiumPurchaseListener records once consumption finishes.
        PremiumPurchaseListener listener = new PremiumPurchaseListener(this.activity, Lanrinia24App.parseTimeMillis(premiumUntilString), userName, password);
        this.listener.consume(ticket, listener);
        return;
      } catch (JSONException e) {
      }
    }
    { AccountInfoActivity.LOG.getClass();
      }
    // この二つの理由で始まる場合はプレミアム期限を問い合わせ直す
    if (obj != null && (obj.optString("ngReason").startsWith("EXIST_NAME")
        || obj.optString("ngReason").startsWith("VERIFY_ERROR"))) {
      PremiumFailureCallback premiumFailureCallback = new PremiumFailureCallback(this, obj);
      new PremiumCheckTask(activity, userName, password, premiumFailureCallback).execute(new Void[0]);
    // それ以外は再実行を促す
    } else {
      // The purchase is not consumed on this path.
      OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.PurchaseRetryGuidance));
    }
  }
}
