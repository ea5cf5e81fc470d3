package account;

/** Outcome of a billing service request. */
public interface AccountResult {
	/**
	 * True when the billing request succeeded; callers branch on this alone.
	 */
	boolean isSuccess();
}
