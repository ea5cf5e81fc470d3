/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import account.AccountListener;
import account.AccountResult;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import net.KeyProvider;

/**
 * Base of the purchase screen: it starts the billing service, hands the product prices to
 * updatePrices (null when billing could not start), and runs the purchase flow.
 */
public abstract class BillingActivity extends FragmentActivity implements AccountListener {
	protected BillingService billingService;

	/** @param items JSON strings with "productId" and "price", or null on failure */
	protected abstract void updatePrices(List items);

	protected abstract ArrayList getProductIdList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingService = new BillingService(this, KeyProvider.createPublicKey(this, getString(R.string.encr_pub_key)));
		billingService.setCallback(this);
	}

	@Override
	public void onUpdateResult(AccountResult result) {
		if (billingService == null) {
			return;
		}
		updatePrices(result.isSuccess() ? billingService.getPrices(getProductIdList()) : null);
	}

	/**
	 * Starts buying the product and returns the developer payload that ties the purchase to its saved
	 * context. Throws IllegalStateException while another billing request runs.
	 */
	public String buildPayload(String sku, String name) {
		if (billingService == null) {
			throw new IllegalStateException("Billing is not running.");
		}
		String payload = UUID.randomUUID().toString();
		billingService.launchPurchaseFlow(this, sku, payload);
		return payload;
	}

	/** The purchase flow's outcome; a purchase goes on to the premium server. */
	void onPurchaseFinished(BillingCallback result, Purchase purchase) {
		AccountInfoActivity.verifyReceipt(this, billingService, result.isSuccess(), result, purchase);
	}
}
