/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountListener;

/**
 * The billing service the app talks to. Every answer is posted to the main thread, as the store's
 * answers arrive. One request (an inventory query or a purchase flow) runs at a time; starting
 * another meanwhile throws IllegalStateException.
 */
public class BillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_VERIFICATION_FAILED = -1003;

	/** The stand-in's price table: product id, price. */
	private static final String[][] PRICES = {
			{ "lanrinia24_30d_p", "¥500" },
			{ "lanrinia24_90d_p", "¥1,400" },
			{ "lanrinia24_180d_p", "¥2,700" },
			{ "lanrinia24_360d_p", "¥5,200" },
			{ "lanrinia24_720d_p", "¥9,800" },
	};

	/** Purchases reported and not consumed yet: what the store holds as owned. */
	private static final List<Purchase> owned = new ArrayList<>();
	private static int orderCount;
	/** Signature of the purchase the next flow reports; null: the next flow reports none. */
	private static String nextSignature;

	private final Context context;
	private final PublicKey publicKey;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean busy;
	private boolean disposed;

	public BillingService(Context context, PublicKey publicKey) {
		this.context = context.getApplicationContext();
		this.publicKey = publicKey;
	}

	/**
	 * Test hook: the next purchase flow reports a purchase of the product it was started for,
	 * signed with the given text. Nothing else makes the stand-in report a purchase.
	 */
	public static synchronized void reportNextPurchase(String signature) {
		nextSignature = signature == null ? "" : signature;
	}

	/** Forgets the purchases, the next signature and the order count; the stand-ins call it when they start. */
	public static synchronized void clear() {
		owned.clear();
		nextSignature = null;
		orderCount = 0;
	}

	/** Starts the service; the listener is told the setup result. */
	public void setCallback(final AccountListener listener) {
		checkNotDisposed();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onUpdateResult(new BillingCallback(RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	/** Prices of the given products as JSON strings {"productId", "price"}; unknown ids are left out. */
	public List<String> getPrices(List<String> productIds) {
		checkNotDisposed();
		List<String> details = new ArrayList<>();
		for (String id : productIds) {
			for (String[] row : PRICES) {
				if (row[0].equals(id)) {
					try {
						details.add(new JSONObject().put("productId", row[0]).put("price", row[1]).toString());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return details;
	}

	/**
	 * Queries the owned purchases of the given products. A purchase whose signature does not verify
	 * fails the whole query, as the store's client library does.
	 */
	public void updateAccounts(boolean withDetails, List<String> productIds, final AuthHelper listener) {
		checkNotDisposed();
		startRequest();
		final List<Purchase> result = new ArrayList<>();
		BillingCallback status = new BillingCallback(RESULT_OK, "Inventory refresh successful.");
		synchronized (BillingService.class) {
			for (Purchase p : owned) {
				if (!productIds.contains(p.getSku())) {
					continue;
				}
				if (!verify(p)) {
					status = new BillingCallback(RESULT_VERIFICATION_FAILED,
							"Signature verification failed for " + p.getSku());
					result.clear();
					break;
				}
				result.add(p);
			}
		}
		final BillingCallback answer = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				busy = false;
				if (!disposed) {
					listener.onAccountsUpdated(answer, answer.isSuccess() ? result : null);
				}
			}
		});
	}

	/** Starts buying a product for the activity; its onPurchaseFinished is told the outcome. */
	void launchPurchaseFlow(final BillingActivity activity, String productId, String payload) {
		checkNotDisposed();
		startRequest();
		Purchase purchase = null;
		synchronized (BillingService.class) {
			if (nextSignature != null) {
				String orderId = "GPA.0000-0000-0000-" + (++orderCount);
				String receipt;
				try {
					receipt = new JSONObject().put("orderId", orderId).put("packageName", context.getPackageName())
							.put("productId", productId).put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0).put("developerPayload", payload)
							.put("purchaseToken", orderId + "." + payload).toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				purchase = new Purchase(productId, orderId, payload, receipt, nextSignature);
				nextSignature = null;
				owned.add(purchase);
			}
		}
		final BillingCallback result;
		if (purchase == null) {
			result = new BillingCallback(RESULT_USER_CANCELED, "User canceled.");
		} else if (!verify(purchase)) {
			result = new BillingCallback(RESULT_VERIFICATION_FAILED, "Signature verification failed for " + productId);
		} else {
			result = new BillingCallback(RESULT_OK, "Success");
		}
		final Purchase reported = purchase;
		handler.post(new Runnable() {
			@Override
			public void run() {
				busy = false;
				if (!disposed) {
					activity.onPurchaseFinished(result, reported);
				}
			}
		});
	}

	/** Consumes an owned purchase; the listener (may be null) gets it back, or null when it is not owned. */
	public void consume(final Purchase purchase, final ConsumeListener listener) {
		checkNotDisposed();
		final boolean removed;
		synchronized (BillingService.class) {
			removed = owned.remove(purchase);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !disposed) {
					listener.onResult(removed ? purchase : null);
				}
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	private void startRequest() {
		if (busy) {
			throw new IllegalStateException("Another billing request is in progress.");
		}
		busy = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("Billing service was disposed.");
		}
	}

	/** Checks the purchase's signature over its receipt with the app's public key (SHA1withRSA). */
	private boolean verify(Purchase purchase) {
		if (publicKey == null || TextUtils.isEmpty(purchase.getReceipt()) || TextUtils.isEmpty(purchase.getSignature())) {
			return false;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(purchase.getReceipt().getBytes("UTF-8"));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
