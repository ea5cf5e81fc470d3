/*
 * Performs blocking HTTP fetches through one lazily created shared instance that holds four OkHttp
 * clients: a plain and a TLS-restricted client for anonymous requests, and a matching pair with a
 * TlsSessionInterceptor for requests made with a session id and key. GET requests pick their
 * client by whether the URL starts with "https", while the lenient fetch always posts through the
 * plain client. Bodies are read into one string and parsed into a JSONObject or decoded as a
 * Bitmap. The credentials live in static fields, and getWithCredentials rebuilds the credential
 * clients whenever it is called with a different pair.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.view.accessibility.d_2;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP client helpers. On API level 19 and below a custom TLS socket
 * factory is installed on the HTTPS clients.
 */
public final class ApiClient {
	private static final d_2 log = new d_2(ApiClient.class);
	/**
	 * Created on first use by fetchJson, postEmptyBody or getWithCredentials; which constructor
	 * runs decides whether the credential clients exist from the start.
	 */
	private static ApiClient instance;
	// the timeout values were not kept in the decompiled source
	private static final long TIMEOUT_SECONDS = 20;
	/**
	 * Credentials the credential clients were last built for; getWithCredentials compares each
	 * call's pair against these two fields.
	 */
	static String sessionId;
	static String sessionKey;
	private OkHttpClient credentialClient;
	private OkHttpClient tlsClient;
	private OkHttpClient defaultClient;
	private OkHttpClient tlsCredentialClient;

	static {
		// second logger instance, not kept
		new d_2(ApiClient.class);
	}

	private ApiClient() {
		initClients();
	}

	/**
	 * Stores the pair before building the credential clients, so the comparison in
	 * getWithCredentials that follows creation finds them equal and skips a second rebuild.
	 */
	private ApiClient(String sessionId, String sessionKey) {
		initClients();
		ApiClient.sessionId = sessionId;
		ApiClient.sessionKey = sessionKey;
		initCredentialClients();
	}

	// Clients used for requests made with session credentials
	private void initCredentialClients() {
		// Builds credentialClient with OkHttp's default connection specs, so it can serve plain
		// http, and tlsCredentialClient limited to the TLS specs below; both go through
		// TlsSessionInterceptor.
		OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
		okhttpBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		okhttpBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		okhttpBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		okhttpBuilder.addInterceptor(new TlsSessionInterceptor());
		credentialClient = okhttpBuilder.build();
		OkHttpClient.Builder tlsBuilder = new OkHttpClient.Builder();
		// set the timeout of the new builder
		tlsBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		tlsBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		tlsBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		try {
			ConnectionSpec.Builder tlsModern12Builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
			tlsModern12Builder.tlsVersions(TlsVersion.TLS_1_2);
			ConnectionSpec tlsModern12 = tlsModern12Builder.build();
			ConnectionSpec.Builder tlsCompat12Builder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
			tlsCompat12Builder.tlsVersions(TlsVersion.TLS_1_2);
			ConnectionSpec tlsCompat12 = tlsCompat12Builder.build();
			ConnectionSpec.Builder tlsModern10Builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
			tlsModern10Builder.tlsVersions(TlsVersion.TLS_1_0);
			ConnectionSpec tlsModern10 = tlsModern10Builder.build();
			ConnectionSpec.Builder tlsCompat10Builder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
			tlsCompat10Builder.tlsVersions(TlsVersion.TLS_1_0);
			ConnectionSpec tlsCompat10 = tlsCompat10Builder.build();
			tlsBuilder.addInterceptor(new TlsSessionInterceptor());
			// OkHttp falls back through the specs in list order when a handshake fails, so TLS 1.2
			// with modern and then compatible cipher suites is tried before TLS 1.0. With no
			// CLEARTEXT spec in the list this client cannot serve plain http, which is why callers
			// give it only "https" URLs.
			tlsBuilder.connectionSpecs(Arrays.asList(new ConnectionSpec[]{tlsModern12, tlsCompat12,
					tlsModern10, tlsCompat10}));
			// API level 19 and below: enable TLS through a custom socket factory
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				// On API 19 and below, TlsSocketFactory enables TLS 1.2 next to TLS 1.0 on each
				// socket; this sslSocketFactory overload also needs the platform's default
				// X509TrustManager, taken from defaultTrustManager.
				tlsBuilder.sslSocketFactory(new TlsSocketFactory(),
						defaultTrustManager());
			}
			tlsCredentialClient = tlsBuilder.build();
		} catch (Exception e) {
			instance = null;
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same timeouts and TLS spec list as initCredentialClients but no interceptor, giving
	 * defaultClient for any URL and tlsClient for https URLs.
	 */
	private void initClients() {
		OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
		httpBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		httpBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		httpBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		defaultClient = httpBuilder.build();
		OkHttpClient.Builder tlsBuilder = new OkHttpClient.Builder();
		// set the timeout of the new builder
		tlsBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		tlsBuilder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		tlsBuilder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		try {
			ConnectionSpec.Builder tlsModern12Builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
			tlsModern12Builder.tlsVersions(TlsVersion.TLS_1_2);
			ConnectionSpec tlsModern12 = tlsModern12Builder.build();
			ConnectionSpec.Builder tlsCompat12Builder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
			tlsCompat12Builder.tlsVersions(TlsVersion.TLS_1_2);
			ConnectionSpec tlsCompat12 = tlsCompat12Builder.build();
			ConnectionSpec.Builder tlsModern10Builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
			tlsModern10Builder.tlsVersions(TlsVersion.TLS_1_0);
			ConnectionSpec tlsModern10 = tlsModern10Builder.build();
			ConnectionSpec.Builder tlsCompat10Builder = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS);
			tlsCompat10Builder.tlsVersions(TlsVersion.TLS_1_0);
			ConnectionSpec tlsCompat10 = tlsCompat10Builder.build();
			tlsBuilder.connectionSpecs(Arrays.asList(new ConnectionSpec[]{tlsModern12, tlsCompat12,
					tlsModern10, tlsCompat10}));
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				tlsBuilder.sslSocketFactory(new TlsSocketFactory(),
						defaultTrustManager());
			}
			tlsClient = tlsBuilder.build();
		} catch (Exception e) {
			instance = null;
			e.printStackTrace();
		}
	}

	public static JSONObject fetchJson(String urlStr) {
		JSONObject json = null;
		String bodyStr = null;
		Response response = null;
		try {
			//No credentials
			if (instance == null) {
				instance = new ApiClient();
			}
			OkHttpClient okHttpClient = urlStr.startsWith("https") ? instance.tlsClient : instance.defaultClient;
			//url connection
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(urlStr);
			Request request = requestBuilder.build();
			// execute() is synchronous and blocks the calling thread until the response headers
			// arrive.
			response = okHttpClient.newCall(request).execute();
		} catch (IOException e) {
			d_2.e(e);
		}
		// Only a 200 response is read, and readBody closes its body stream; any other response is
		// closed here unread.
		if (response != null && response.code() == 0xC8) {//HttpURLConnection.HTTP_OK==200
			try {
				bodyStr = readBody(response);
			} catch (IOException e) {
				d_2.e(e);
			}
		} else if (response != null) {
			response.close();
		}
		if (bodyStr != null) {
			try {
				json = new JSONObject(bodyStr);
			} catch (JSONException e) {
				d_2.e(e);
			}
		}
		return json;
	}

	/** Fetches the URL of string urlRes with the account's name and password, URL-encoded. */
	public static JSONObject fetchJson(Context context, int urlRes, String name, String password) {
		return fetchJson(context.getString(urlRes, Uri.encode(name), Uri.encode(password)));
	}

	/**
	 * Fetches JSON with the client configured for the given session credentials.
	 */
	public static JSONObject fetchJsonWithCredentials(String url, String sessionId, String sessionKey) {
		JSONObject ret = null;
		// fetchResponse hands back only open 200 responses, so null here covers both a failed call
		// and any other status.
		Response response = fetchResponse(url, sessionId, sessionKey);
		if (response != null) {
			try {
				String bodyStr = readBody(response);
				try {
					ret = new JSONObject(bodyStr);
				} catch (JSONException e) {
					d_2.e(e);
				}
			} catch (IOException e) {
				d_2.e(e);
			}
		}
		return ret;
	}

	/**
	 * 認証不要なJSON取得
	 * A body that is not JSON is returned under "ANDROID_SUPPLEMENT".
	 */
	public static JSONObject fetchJsonLenient(String url) {
		Response response;
		String bodyStr = null;
		JSONObject json = null;
		try {
			// Sends an empty POST through defaultClient whatever the scheme, and reads the body
			// for every status code, not only 200.
			response = postEmptyBody(url);
			try {
				bodyStr = readBody(response);
			} catch (IOException e) {
				d_2.e(e);
			}
		} catch (IOException e) {
			// request failed: no body
		}
		try {
			// A body that is not a JSON object, such as "OK" or "", makes the constructor throw,
			// and the catch below returns {"ANDROID_SUPPLEMENT":"OK"}; json stays null only when
			// the request or the read failed.
			if (bodyStr != null)
				json = new JSONObject(bodyStr);
		} catch (JSONException e) {
			json = new JSONObject();
			try {
				json.put("ANDROID_SUPPLEMENT", bodyStr);
			} catch (JSONException je) {
			}
		}
		return json;
	}

	/**
	 * Fetches the bitmap at the given URL.
	 */
	public static android.graphics.Bitmap fetchBitmap(String urlStr,
													  String sessionId, String sessionKey) {
		Bitmap bitmap = null;
		Response response = fetchResponse(urlStr, sessionId,
				sessionKey);
		if (response != null) {
			// decodeStream returns null for data it cannot decode, so the result is null on a
			// failed call, a non-200 status or an undecodable body.
			InputStream stream = response.body().byteStream();
			bitmap = BitmapFactory.decodeStream(stream);
			response.close();
		}
		return bitmap;
	}

	/**
	 * Returns the response still open on status 200, leaving the caller to close it (readBody or
	 * fetchBitmap); any other status is closed here and turned into null.
	 */
	private static Response fetchResponse(String urlStr, String sessionId, String sessionKey) {
		Response response = null;
		try {
			response = getWithCredentials(urlStr, sessionId, sessionKey);
		} catch (IOException e) {
			d_2.e(e);
			return null;
		}
		if (response.code() != 0xC8) {
			response.close();
			response = null;
		}
		return response;
	}

	private static Response postEmptyBody(String url) throws IOException {
		// Post Data
		if (instance == null) {
			instance = new ApiClient();
		}
		OkHttpClient client = instance.defaultClient;
		// The request carries an empty text/plain body.
		RequestBody postBody = RequestBody.create("", MediaType.parse("text/plain; charset=ISO-8859-1"));
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		requestBuilder.method("POST", postBody);
		Request request = requestBuilder.build();
		return client.newCall(request).execute();
	}

	private static String readBody(Response response) throws IOException {
		String bodyStr;
		// readLine strips line terminators, so lines are joined with nothing between them: a body
		// "a\nb" becomes "ab". Bytes are decoded with the platform default charset.
		InputStream stream = response.body().byteStream();
		InputStreamReader iReader = null;
		BufferedReader reader = null;
		try {
			iReader = new InputStreamReader(stream);
			reader = new BufferedReader(iReader);
			StringBuilder sBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line);
			}
			bodyStr = sBuilder.toString();
		} finally {
			// Closing the outermost wrapper that was built also closes the streams it wraps, so
			// one close releases the body stream.
			if (reader != null) {
				reader.close();
			} else if (iReader != null) {
				iReader.close();
			} else {
				stream.close();
			}
		}
		return bodyStr;
	}

	private static Response getWithCredentials(String url, String sessionId, String sessionKey) throws IOException {
		// Creating the instance here builds the credential clients for this pair at once; an
		// instance first made by fetchJson has none yet, and the check below builds them.
		if (instance == null) {
			instance = new ApiClient(sessionId, sessionKey);
		}
		// Rebuilds when either stored value is null or differs, e.g. stored ("s1","k") called with
		// ("s2","k"); a null id or key stays null when stored, so every such call rebuilds.
		if (ApiClient.sessionId == null || ApiClient.sessionKey == null || !ApiClient.sessionId.equals(sessionId) || !ApiClient.sessionKey.equals(sessionKey)) {
			ApiClient.sessionId = sessionId;
			ApiClient.sessionKey = sessionKey;
			instance.initCredentialClients();
		}
		OkHttpClient client = url.startsWith("https") ? instance.tlsCredentialClient : instance.credentialClient;
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		Request request = requestBuilder.build();
		return client.newCall(request).execute();
	}

	private static X509TrustManager defaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the system's default trusted certificates.
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		// Exactly one X509TrustManager is expected; anything else throws IllegalStateException,
		// which reaches the catch block of the calling init method.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:"
					+ Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}
}
