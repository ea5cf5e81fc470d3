package premium;

/**
 * Receives the end of the premium period in milliseconds (0 when the account has none), or null
 * when the check failed.
 */
public interface PremiumCallback {
	/**
	 * The value is boxed so that null (check failed) stays distinct from 0.
	 */
	void onResult(Long premiumUntil);
}
