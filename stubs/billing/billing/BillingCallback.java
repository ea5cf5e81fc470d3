/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

import account.AccountResult;

/** Result of a billing request: a response code (0 = OK) and a message. */
public class BillingCallback implements AccountResult {
	private final int response;
	private final String message;

	public BillingCallback(int response, String message) {
		this.response = response;
		this.message = message;
	}

	@Override
	public boolean isSuccess() {
		return response == BillingService.RESULT_OK;
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (response " + response + ")";
	}
}
