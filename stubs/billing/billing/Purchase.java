/*
 * Stand-in for the store's in-app billing service, compiled with the app. It answers "not
 * purchased": a purchase flow ends without a purchase and nothing is owned, unless a test's own
 * call (BillingService.reportNextPurchase) tells it to report one. Prices of the five products come
 * from its own table. Reported purchases are checked against the app's public key as the store's
 * client library checks them; no key is shipped, so none passes.
 */
package billing;

/** A purchase as the store reports it: the signed receipt JSON, its signature and their fields. */
public class Purchase {
	private final String sku;
	private final String orderId;
	private final String payload;
	private final String receipt;
	private final String signature;

	Purchase(String sku, String orderId, String payload, String receipt, String signature) {
		this.sku = sku;
		this.orderId = orderId;
		this.payload = payload;
		this.receipt = receipt;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayload() {
		return payload;
	}

	/** The purchase data JSON the signature was made over. */
	public String getReceipt() {
		return receipt;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase:" + receipt;
	}
}
