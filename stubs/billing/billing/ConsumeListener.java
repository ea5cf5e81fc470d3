/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

/** Told when consuming a purchase has finished: the purchase, or null when it failed. */
public interface ConsumeListener {
	void onResult(Purchase purchase);
}
