/*
 * Second step after the server refused a premium activation with EXIST_NAME or VERIFY_ERROR. With
 * the expiry fetched again, it consumes the purchase and removes the saved sfl: entry for the room
 * id. It then compares that expiry to the app's penalty time. A later expiry shows PurchaseSucess
 * and, in MainActivity, logs in again; otherwise an encoded report of the purchase context goes to
 * the inquiry URL and PurchaseCriticalFailure is shown.
 */
package jp.brilavia.shogi24.activities;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import billing.Purchase;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import app.net.JsonFetchTask;

import org.json.JSONObject;

import premium.PremiumCallback;

final class PremiumFailureCallback implements PremiumCallback {
  final PremiumPurchaseCallback parent;
  final JSONObject object;

  PremiumFailureCallback(PremiumPurchaseCallback parent, JSONObject object) {
    this.parent = parent;
    this.object = object;
  }

  @Override
  // プレミアムの期限を問い合わせ直した結果のコールバック
  public void onResult(Long premiumUntil) {
    long penaltyTime = Lanrinia24App.getInstance().getPenaltyTime();
    { androidx.core.view.accessibility.d_2 d2 = AccountInfoActivity.LOG;
      android.support.v4.media.e_2.a(premiumUntil);
      d2.getClass();
      }

    PremiumPurchaseCallback parent = this.parent;
    Purchase ticket = parent.ticket;
    // No consume listener is passed here, unlike the success path in PremiumPurchaseCallback.
    parent.listener.consume(ticket, null);

    Lanrinia24App app = Lanrinia24App.getInstance();
    String roomId = parent.roomId;
    app.removePref("sfl:" + roomId);
    // A failed check (null) counts as not extended.
    long until = premiumUntil != null ? premiumUntil : 0L;
    FragmentActivity activity = parent.activity;
    // Example: penalty 1000 and expiry 2000 counts as success; a null expiry becomes 0 and goes to
    // the report whenever the penalty time is 0 or more.
    if (penaltyTime < until) {
      OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.PurchaseSucess));
      if (activity instanceof MainActivity) ((MainActivity)activity).requestLogin();
    }
    // 期限が延びていなければ状況を問い合わせ先へ送る
    else {
      String report = Uri.encode("[" + parent.userName + "], " + androidx.core.content.e_2.h(activity) + ", enterPremium(" + parent.roomName + ","
          + roomId + "," + parent.ticket + "," + parent.resultCallback + "), " + this.object + ", JSONException:null", "UTF-8");
      new JsonFetchTask(null).execute(new String[]{activity.getString(R.string.inquiry_url, report)});
      OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.PurchaseCriticalFailure));
    }
  }
}
