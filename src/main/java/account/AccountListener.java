package account;

/** Told when the billing service has finished setting up. */
public interface AccountListener {
	/**
	 * Called with the setup outcome; isSuccess tells whether setup worked.
	 */
	void onUpdateResult(AccountResult result);
}
