package net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Builds the public key that in-app billing purchases are verified with. The key text is the
 * Base64 X.509 form kept in the resources; there is no key when it is empty or not a valid RSA
 * key, and then no purchase signature can verify.
 */
public final class KeyProvider {
	private KeyProvider() {
	}

	public static PublicKey createPublicKey(Context context, String encodedKey) {
		if (TextUtils.isEmpty(encodedKey)) {
			return null;
		}
		// Malformed Base64, or a key that is not an X.509 RSA key, gives null instead of an
		// exception, so callers must check for null.
		try {
			byte[] der = Base64.decode(encodedKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception e) {
			return null;
		}
	}
}
