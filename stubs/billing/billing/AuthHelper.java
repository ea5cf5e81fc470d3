/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

import java.util.List;

import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.MainActivity;

/**
 * MainActivity's answer to an inventory query: each owned premium purchase that still has its
 * saved purchase context is sent on to the premium server, as a purchase that has just finished.
 */
public class AuthHelper {
	private final MainActivity activity;
	private final BillingService service;

	public AuthHelper(MainActivity activity, BillingService service) {
		this.activity = activity;
		this.service = service;
	}

	void onAccountsUpdated(BillingCallback result, List<Purchase> purchases) {
		if (!result.isSuccess() || activity.isFinishing()) {
			return;
		}
		for (Purchase purchase : purchases) {
			if (AccountInfoActivity.hasValidReceipt(purchase)) {
				AccountInfoActivity.verifyReceipt(activity, service, true, result, purchase);
			}
		}
	}
}
