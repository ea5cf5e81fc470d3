package app.net;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds HTTP Basic authentication from the session credentials held in
 * {@link ApiClient#sessionId} (user) and {@link ApiClient#sessionKey} (password)
 * to the requests of ApiClient's credential clients.
 */
final class TlsSessionInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// Without both values the request goes out unchanged, with no Authorization header.
		if (ApiClient.sessionId == null || ApiClient.sessionKey == null) {
			return chain.proceed(request);
		}
		// header() replaces any Authorization header already on the request.
		return chain.proceed(request.newBuilder()
				.header("Authorization", Credentials.basic(ApiClient.sessionId, ApiClient.sessionKey))
				.build());
	}
}
