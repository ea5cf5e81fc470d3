/*
 * Click handler for two kinds of button. Type 0, hosted by AccountInfoActivity, prepares a premium
 * purchase: it builds a payload for the SKU held in the view's tag and picks the purchase URL, or
 * the create-user URL when initialRating is present. It stores name, password and URL as JSON
 * under sfl: plus the payload. Any other type acts on MainActivity: when logged in it calls e_2.k,
 * otherwise it shows a DojoToggled progress message and calls loginWithListener.
 */
package jp.brilavia.shogi24.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseClickListener implements View.OnClickListener {
  final FragmentActivity host;
  public final int type;

  public PurchaseClickListener(FragmentActivity host, int type) {
    this.type = type;
    this.host = host;
  }

  public void onPurchaseClick(View v) {
    AccountInfoActivity activity = (AccountInfoActivity) host;
    // Returns at once while isBillingBusy reports the activity busy.
    if (AccountInfoActivity.isBillingBusy(activity)) return;

    Lanrinia24App app = Lanrinia24App.getInstance();
    String sku = (String) v.getTag();
    Intent intent = activity.getIntent();
    String name = intent.getStringExtra("name");
    String password = intent.getStringExtra("password");
    String payload;
    System.currentTimeMillis();
    try {
      payload = activity.buildPayload(sku, name);
      // A null payload becomes IllegalStateException so it reaches the PreviousBillingNotComplete
      // message below.
      if (payload == null) {
        // buildPayload()はnullを返すことがある
        throw new IllegalStateException("null payload");
      }
      String udid = Lanrinia24App.getInstance().getDeviceUuid();
      String initialRating = AccountInfoActivity.getUrlEncodedExtra(intent, "initialRating");
      String url;
      // TextUtils.isEmpty treats null and empty alike, so a missing initialRating extra selects
      // the plain purchase URL.
      if (TextUtils.isEmpty(initialRating)) {
        url = activity.getString(R.string.purchase_premium_url, Uri.encode(name), Uri.encode(password), udid);
      } else {
        String mail = AccountInfoActivity.getUrlEncodedExtra(intent, "mail");
        String locality = AccountInfoActivity.getUrlEncodedExtra(intent, "locality");
        String profile = AccountInfoActivity.getUrlEncodedExtra(intent, "profile");
        url = activity.getString(R.string.create_user_premium_url, Uri.encode(name), Uri.encode(password), udid, mail, initialRating, locality,
            profile);
      }
      JSONObject json = new JSONObject();
      json.put("name", name);
      json.put("pwd", password);
      json.put("URL", url);

      // Keyed by payload; PremiumPurchaseListener later removes sfl: plus the ticket's payload.
      app.putStringPref("sfl:".concat(payload), json.toString());
    } catch (JSONException e) {
      { AccountInfoActivity.LOG.getClass();
        }
    } catch (IllegalStateException e) {
      System.currentTimeMillis();
      OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.PreviousBillingNotComplete));
    }
  }

  @Override
  public void onClick(View v) {
    switch (type) {
    case 0:
      onPurchaseClick(v);
      break;
    default:
      if (MainActivity.isLoggedIn()) {
        androidx.core.content.e_2.k((MainActivity) host);
      } else {
        MainActivity activity = (MainActivity) host;
        // ダイアログを表示しておく。
        ProgressDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.DojoToggled));
  
        // Replies are routed to MainActivity's loginResultReceiver and loginListener.
        MainActivity.application.loginWithListener(activity.loginResultReceiver, activity.loginListener);
      }
      break;
    }
  }
}
