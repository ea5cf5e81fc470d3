/*
 * Screen that shows a player's account details from intent extras and offers premium purchases
 * through billing, plus static helpers that build its intents and handle receipts. onCreate fills
 * each row from an extra and tags every buy button with its product id. updatePrices puts a price
 * on each button whose product appears in the item list and enables it. startPurchase reads a
 * statement saved under the purchase payload and sends the receipt and signature to the URL stored
 * in that statement.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import billing.BillingActivity;
import billing.BillingCallback;
import billing.BillingService;
import billing.Purchase;
import app.lanrinia.MatchPanel;
import app.net.JsonFetchTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.fragments.RecordListFragment2;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoActivity extends BillingActivity {
	public static final int NONE = 0;
	/**
	 * Index i of this array matches index i of BUY_BUTTON_IDS and PRICE_LABEL_IDS, so all three
	 * must keep the same length and order.
	 */
	private static final String[] PRODUCT_IDS = { "lanrinia24_30d_p", "lanrinia24_90d_p", "lanrinia24_180d_p", "lanrinia24_360d_p", "lanrinia24_720d_p" };
	private static final int[] BUY_BUTTON_IDS = {R.id.buy_premium30, R.id.buy_premium90, R.id.buy_premium180, R.id.buy_premium360, R.id.buy_premium720};
	private static final int[] PRICE_LABEL_IDS = {R.string.BuyPremium30, R.string.BuyPremium90, R.string.BuyPremium180, R.string.BuyPremium360, R.string.BuyPremium720};
	static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(AccountInfoActivity.class);

	@Override
	protected final void updatePrices(List items) {
		// A null list posts a ToastOrDialogRunnable to the UI thread and leaves every button
		// unchanged.
		if (items == null) {
			runOnUiThread(new ToastOrDialogRunnable(0, this));
			return;
		}
		for (int i = PRODUCT_IDS.length -1; i >= 0; --i) {
			String p = PRODUCT_IDS[i];
			String price = null;
			// Every item is searched for this product's id, and items that fail to parse are
			// skipped; a product with no match keeps its button as laid out.
			for (int j = items.size() - 1; j >= 0; --j) {
				try {
					JSONObject item = new JSONObject(items.get(j).toString());
					if (p.equals(item.getString("productId"))) {
						price = item.getString("price");
						break;
					}
				} catch (JSONException e) {
				}
			}
			if (price != null) {
				Button b = (Button)findViewById(BUY_BUTTON_IDS[i]);
				// The store's price string, for example "$2.99", fills that product's label
				// format.
				b.setText(this.getString(PRICE_LABEL_IDS[i], price));
				b.setEnabled(true);
			}
		}
	}

	/**
	 * Returns the extra URL-encoded as UTF-8, or an empty string when the extra is absent.
	 */
	static String getUrlEncodedExtra(Intent intent, String id) {
		String i = intent.getStringExtra(id);
		if (i != null) {
			try {
				return URLEncoder.encode(i, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return "";
	}

	public static boolean isBillingBusy(FragmentActivity activity) {
		Lanrinia24App a = Lanrinia24App.getInstance();
		// Billing is blocked only when both maintenance ends, index 0 and index 1, are non-zero;
		// then a message is shown and true is returned.
		if (a.getActiveMaintenanceEnd(0) != 0 && a.getActiveMaintenanceEnd(1) != 0) {
			OkDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.WaitDuringMaintenanceForBill));
			return true;
		}
		return false;
	}

	public static void startPurchase(FragmentActivity activity, BillingService billingService,
			String myPageName, String pd, Purchase receipt, BillingCallback callback) {
		// The statement saved under "sfl:" plus the payload must parse as JSON, otherwise the
		// method returns without doing anything.
		String sfl = Lanrinia24App.getInstance().getStringPref("sfl:" + pd);
		JSONObject statement;
		try {
			statement = new JSONObject(sfl);
		} catch (JSONException e) {
			return;
		}
		final String name = statement.optString("name");
		// A name starting with "**" consumes the purchase and deletes the saved statement without
		// contacting the server.
		if (name.startsWith("**")) {
			billingService.consume(receipt, null);
			Lanrinia24App.getInstance().removePref("sfl:" + pd);
			return;
		}
		String password = statement.optString("pwd");

		// The receipt and signature are added as URL-safe Base64 with no line breaks, so they need
		// no further escaping in the query string.
		String queryString = statement.optString("URL");
		queryString += "&receipt=" + Base64.encodeToString(receipt.getReceipt().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		queryString += "&signature=" + Base64.encodeToString(receipt.getSignature().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

		ProgressDialogFragment.showMessage(activity.getSupportFragmentManager(), activity.getString(R.string.Connecting));

		// The fetched JSON goes to a PremiumPurchaseCallback that holds the name, password,
		// receipt and payload.
		new JsonFetchTask(new PremiumPurchaseCallback(activity, name, password, billingService, receipt, pd, myPageName, callback)).execute(queryString);
	}

	/**
	 * Formats the time in milliseconds as a date and time string.
	 * @param milliseconds the time to display
	 * @return the time as "yyyy/MM/dd HH:mm:ss" or null if the time is not positive
	 * @see RecordListFragment2#createDateFormat(String)
	 */
	public static String formatDate(long milliseconds) {
		if (0 < milliseconds) {
			return RecordListFragment2.createDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(milliseconds));
		}
		return null;
	}

	/**
	 * Copies each field of "user" as a string extra and each field of its "record" as an int
	 * extra. Record is removed from user first so it is not copied as a string, which also changes
	 * the caller's JSON object. A missing object or a non-int record value throws JSONException.
	 */
	public static Intent buildIntentFromJson(Activity activity, JSONObject jo) throws JSONException {
		final JSONObject user = jo.getJSONObject("user");
		JSONObject record = user.getJSONObject("record");
		user.remove("record");
		Intent intent = new Intent(activity, AccountInfoActivity.class);
		for (Iterator<String> i = user.keys(); i.hasNext(); ) {
			String key = i.next();
			intent.putExtra(key, user.getString(key));
		}
		for (Iterator<String> i = record.keys(); i.hasNext(); ) {
			String key = i.next();
			intent.putExtra(key, record.getInt(key));
		}
		return intent;
	}

	/**
	 * @return 5 products:
	 * "lanrinia24_30d_p"
	 * "lanrinia24_90d_p"
	 * "lanrinia24_180d_p"
	 * "lanrinia24_360d_p"
	 * "lanrinia24_720d_p"
	 */
	public static ArrayList buildProductIdList() {
		// A new list is built on every call, so callers can change it without touching
		// PRODUCT_IDS.
		ArrayList l = new ArrayList();
		String[] skus = PRODUCT_IDS;
		for (int i = 0; i < skus.length; ++i) {
			l.add(skus[i]);
		}
		return l;
	}

	public static void verifyReceipt(FragmentActivity activity,
			BillingService billingService, boolean alreadyPurchased, BillingCallback callback, Purchase receipt) {
		String myPageName = null;
		String pd = null;
		// A null receipt leaves the order id and payload null, which always leads to the else
		// branch.
		if (receipt != null) {
			myPageName = receipt.getOrderId();
			pd = receipt.getPayload();
		}
		// Receipts already purchased that have an order id continue on the UI thread through
		// PurchaseRunnable.
		if (alreadyPurchased && myPageName != null) {
			androidx.core.view.accessibility.d_2.d();
			activity.runOnUiThread(new PurchaseRunnable(activity,
					billingService, myPageName, pd, receipt, callback));
		}
		else {
			String name = activity.getIntent().getStringExtra("name");
			if (name != null) {
				try {
					name = URLEncoder.encode(name, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			// A null receipt is logged as an error, together with the thread name and the
			// callback.
			if (receipt == null) {
				Exception e2 = new Exception(androidx.core.content.e_2.h(activity));
				String msg = Thread.currentThread().getName() + '\n' + callback;
				Lanrinia24App.logError(msg, e2);
				long m = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Hides the whole row when the extra is null or empty, so absent fields take no space;
	 * otherwise it shows the text.
	 */
	private void bindExtraText(Intent intent, String key, int rowId, int textId) {
		String text = intent.getStringExtra(key);
		if (TextUtils.isEmpty(text)) {
			findViewById(rowId).setVisibility(View.GONE);
		}
		else {
			((TextView)findViewById(textId)).setText(text);
		}
	}

	/**
	 * Shows a progress message, then fetches account info from a URL built with the URL-encoded
	 * name and password, and passes the reply to LoginResultCallback.
	 */
	public static void loadAccountInfo(FragmentActivity screen, FragmentManager manager,
			final String myPageName, final String myPagePassword) {
		String url;
		ProgressDialogFragment.showMessage(manager, screen.getString(R.string.GettingUserInfo));
		try {
			url = screen.getString(R.string.account_info_url,
					URLEncoder.encode(myPageName, "UTF-8"), URLEncoder.encode(myPagePassword, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			url = screen.getString(R.string.account_info_url);
		}
		new JsonFetchTask(new LoginResultCallback(
				manager, screen, myPageName, myPagePassword)).execute(url);
	}

	/**
	 * Returns false and opens nothing when the match session has no user; otherwise it starts this
	 * screen filled from that user.
	 */
	public static boolean openAccountInfo(Activity screen) {
		Lanrinia24App a = Lanrinia24App.getInstance();
		MatchPanel mp = a.getMatchSession().getUser();
		if (mp == null)
		{
			return false;
		}
		String myPagePassword = a.getPlayerPassword();
		// Guests get the buy title and other players get the extend title.
		String myPagetitle = a.getString(a.isGuest() ? R.string.BuyPremium : R.string.PremiumDateExpand);
		Intent i = new Intent(screen, AccountInfoActivity.class);
		i.putExtra("name", mp.getName());
		i.putExtra("password", myPagePassword);
		// Ratings are stored as strings because onCreate reads them through bindExtraText, while
		// win, lose and draw are read back with getIntExtra.
		i.putExtra("bestRating", Integer.toString(mp.getBestRating()));
		i.putExtra("rating", Integer.toString(mp.getRating()));
		i.putExtra("win", mp.getWins());
		i.putExtra("lose", mp.getLosses());
		i.putExtra("draw", mp.getDraws());
		i.putExtra("locality", mp.getLocality());
		i.putExtra("profile", mp.getProfile());
		i.putExtra("TITLE", myPagetitle);
		screen.startActivity(i);
		return true;
	}

	/**
	 * Starts this screen for result with code 1. No rating or win extras are set, so onCreate
	 * hides those rows; a missing win, for example, reads as -1.
	 */
	public static void startAccountInfo(FragmentActivity activity,
			final String name, final String password,
			String mail, String level, String initialRating, String area, String profile,
			String title) {
		Intent intent = new Intent(activity, AccountInfoActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("password", password);
		intent.putExtra("mail", mail);
		intent.putExtra("level", level);
		intent.putExtra("initialRating", initialRating);
		intent.putExtra("locality", area);
		intent.putExtra("profile", profile);
		intent.putExtra("TITLE", title);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * True only when the receipt has a payload and the statement saved under "sfl:" plus that
	 * payload parses as JSON, which is the same check startPurchase depends on.
	 */
	public static boolean hasValidReceipt(Purchase receipt) {
		String pd = receipt.getPayload();
		if (pd == null) {
			return false;
		}
		String sfl = Lanrinia24App.getInstance().getStringPref("sfl:" + pd);
		try {
			new JSONObject(sfl);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	@Override
	protected final ArrayList getProductIdList() {
		return buildProductIdList();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Lanrinia24App.getInstance().setCurrentScreen(this);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.account_info);

		Intent intent = getIntent();

		((TextView)findViewById(R.id.account)).setText(intent.getStringExtra("name"));
		bindExtraText(intent, "mail", R.id.row_e_mail, R.id.e_mail);
		bindExtraText(intent, "bestRating", R.id.row_highRating, R.id.highRating);
		bindExtraText(intent, "rating", R.id.row_rating, R.id.rating);
		// A win of -1 marks a missing count and hides the row. Lose and draw default to 0, so win
		// 5 with no lose or draw extras shows 5, 0 and 0.
		int win = intent.getIntExtra("win", -1);
		if (win == -1) {
			findViewById(R.id.row_win_lose_draw).setVisibility(View.GONE);
		}
		else {
			((TextView)findViewById(R.id.win_lose_draw)).setText(getString(R.string.FormatNumWinLoseDraw, win,
					intent.getIntExtra("lose", 0), intent.getIntExtra("draw", 0)));
		}
		bindExtraText(intent, "locality", R.id.row_location, R.id.location);
		bindExtraText(intent, "level", R.id.row_level, R.id.level);
		bindExtraText(intent, "profile", R.id.row_introduction, R.id.introduction);

		View b = findViewById(R.id.help);
		final String title = intent.getStringExtra("TITLE");
		// Without a title extra, the layout's own title stays.
		if (!TextUtils.isEmpty(title)) {
			((TextView)findViewById(R.id.title)).setText(title);
		}

		// One listener serves every buy button, and the tag on each button carries its product id.
		View.OnClickListener l = new PurchaseClickListener(this, NONE);
		for (int i = PRODUCT_IDS.length - 1; i >= 0; --i) {
			View v = findViewById(BUY_BUTTON_IDS[i]);
			v.setTag(PRODUCT_IDS[i]);
			v.setOnClickListener(l);
		}
		b.setOnClickListener(new MenuClickListener(this, NONE));
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// The billing service is disposed and the field is cleared once the screen is destroyed.
		if (this.billingService != null) {
			this.billingService.dispose();
		}
		this.billingService = null;
	}

	@Override
	protected final void onStart() {
		super.onStart();
	}

	@Override
	protected final void onStop() {
		super.onStop();
	}
}
