/*
 * Finishes a premium purchase once the billing service has consumed it. It removes the sfl: entry
 * keyed by the ticket's payload, clears the guest flag and records the new expiry. Then it either
 * logs in again inside MainActivity with a success message, or returns name and password to the
 * caller with RESULT_OK and finishes.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import billing.ConsumeListener;
import billing.Purchase;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

final class PremiumPurchaseListener implements ConsumeListener {
  private Activity activity;
  private long premiumUntil;
  private String password;
  private String userName;

  public PremiumPurchaseListener(FragmentActivity activity, long premiumUntil, String userName, String password) {
    this.activity = activity;
    this.premiumUntil = premiumUntil;
    this.userName = userName;
    this.password = password;
  }

  @Override
  public void onResult(Purchase ticket) {
    // A null ticket ends here with no state change and no message.
    if (ticket == null) return;

    Lanrinia24App app = Lanrinia24App.getInstance();
    { AccountInfoActivity.LOG.getClass();
      }
    app.removePref("sfl:" + ticket.getPayload());

    // ゲストフラグを0にセット
    app.setGuestFlag(0);

    // プレミアム利用期限をセットする
    app.recordLoginTime(premiumUntil);

    if (activity instanceof MainActivity) {
      ((MainActivity)activity).requestLogin();
      OkDialogFragment.showMessage(((MainActivity)activity).getSupportFragmentManager(), activity.getString(R.string.PurchaseSucess));
    } else {
      Intent intent = new Intent()
          .putExtra("name", userName)
          .putExtra("password", password);
      activity.setResult(Activity.RESULT_OK, intent);
      activity.finish();
    }
  }
}
