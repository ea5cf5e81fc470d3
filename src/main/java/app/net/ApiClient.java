package app.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.view.accessibility.d_2;

import g1.i0_2;
import g1.j0_2;
import g1.k0_2;
import g1.l0_2;
import g1.n0_2;
import g1.o0_2;
import g1.p0_2;
import g1.q0_2;
import g1.t0_2;
import g1.y0_2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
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
	private static ApiClient instance;
	static String sessionId;
	static String sessionKey;
	private l0_2 fallbackClient;
	private l0_2 tlsClient;
	private l0_2 defaultClient;
	private l0_2 tlsFallbackClient;

	static {
		// second logger instance, not kept
		new d_2(ApiClient.class);
	}

	private ApiClient() {
		initClients();
	}

	private ApiClient(String sessionId, String sessionKey) {
		initClients();
		ApiClient.sessionId = sessionId;
		ApiClient.sessionKey = sessionKey;
		initLegacyClients();
	}

	// Clients used for requests made with session credentials
	private void initLegacyClients() {
		k0_2 okhttpBuilder = new k0_2();
		okhttpBuilder.b(TimeUnit.SECONDS);
		okhttpBuilder.A(TimeUnit.SECONDS);
		okhttpBuilder.C(TimeUnit.SECONDS);
		okhttpBuilder.a(new AnswerClickListener());
		fallbackClient = new l0_2(okhttpBuilder);
		k0_2 tlsBuilder = new k0_2();
		// set the timeout of the new builder
		tlsBuilder.b(TimeUnit.SECONDS);
		tlsBuilder.A(TimeUnit.SECONDS);
		tlsBuilder.C(TimeUnit.SECONDS);
		try {
			g1.n_2 tlsModern12Builder = new g1.n_2(g1.o_2.e);
			tlsModern12Builder.e(y0_2.TLS_1_2);
			g1.o_2 tlsModern12 = tlsModern12Builder.a();
			g1.n_2 tlsCompat12Builder = new g1.n_2(g1.o_2.f);
			tlsCompat12Builder.e(y0_2.TLS_1_2);
			g1.o_2 tlsCompat12 = tlsCompat12Builder.a();
			g1.n_2 tlsModern10Builder = new g1.n_2(g1.o_2.e);
			tlsModern10Builder.e(y0_2.TLS_1_0);
			g1.o_2 tlsModern10 = tlsModern10Builder.a();
			g1.n_2 tlsCompat10Builder = new g1.n_2(g1.o_2.f);
			tlsCompat10Builder.e(y0_2.TLS_1_0);
			g1.o_2 tlsCompat10 = tlsCompat10Builder.a();
			tlsBuilder.a(new TlsSessionInterceptor());
			tlsBuilder.c(Arrays.asList(new g1.o_2[]{tlsModern12, tlsCompat12,
					tlsModern10, tlsCompat10}));
			// API level 19 and below: enable TLS through a custom socket factory
			if (Build.VERSION.SDK_INT <= 0x13) {
				tlsBuilder.B(new TlsSocketFactory(),
						defaultTrustManager());
			}
			tlsFallbackClient = new l0_2(tlsBuilder);
		} catch (Exception e) {
			instance = null;
			e.printStackTrace();
		}
	}

	private void initClients() {
		k0_2 httpBuilder = new k0_2();
		httpBuilder.b(TimeUnit.SECONDS);
		httpBuilder.A(TimeUnit.SECONDS);
		httpBuilder.C(TimeUnit.SECONDS);
		defaultClient = new l0_2(httpBuilder);
		k0_2 tlsBuilder = new k0_2();
		// set the timeout of the new builder
		tlsBuilder.b(TimeUnit.SECONDS);
		tlsBuilder.A(TimeUnit.SECONDS);
		tlsBuilder.C(TimeUnit.SECONDS);
		try {
			g1.n_2 tlsModern12Builder = new g1.n_2(g1.o_2.e);
			tlsModern12Builder.e(y0_2.TLS_1_2);
			g1.o_2 tlsModern12 = tlsModern12Builder.a();
			g1.n_2 tlsCompat12Builder = new g1.n_2(g1.o_2.f);
			tlsCompat12Builder.e(y0_2.TLS_1_2);
			g1.o_2 tlsCompat12 = tlsCompat12Builder.a();
			g1.n_2 tlsModern10Builder = new g1.n_2(g1.o_2.e);
			tlsModern10Builder.e(y0_2.TLS_1_0);
			g1.o_2 tlsModern10 = tlsModern10Builder.a();
			g1.n_2 tlsCompat10Builder = new g1.n_2(g1.o_2.f);
			tlsCompat10Builder.e(y0_2.TLS_1_0);
			g1.o_2 tlsCompat10 = tlsCompat10Builder.a();
			tlsBuilder.c(Arrays.asList(new g1.o_2[]{tlsModern12, tlsCompat12,
					tlsModern10, tlsCompat10}));
			if (Build.VERSION.SDK_INT <= 0x13) {
				tlsBuilder.B(new TlsSocketFactory(),
						defaultTrustManager());
			}
			tlsClient = new l0_2(tlsBuilder);
		} catch (Exception e) {
			instance = null;
			e.printStackTrace();
		}
	}

	public static JSONObject fetchJson(String urlStr) {
		JSONObject json = null;
		String bodyStr = null;
		t0_2 response = null;
		try {
			//No credentials
			if (instance == null) {
				instance = new ApiClient();
			}
			l0_2 okHttpClient = urlStr.startsWith("https") ? instance.tlsClient : instance.defaultClient;
			//url connection
			n0_2 requestBuilder = new n0_2();
			requestBuilder.g(urlStr);
			o0_2 request = requestBuilder.a();
			response = new k1.j_2(okHttpClient, request, false).e();
		} catch (IOException e) {
			d_2.e(e);
		}
		if (response != null && response.r() == 0xC8) {//HttpURLConnection.HTTP_OK==200
			try {
				bodyStr = readBody(response);
			} catch (IOException e) {
				d_2.e(e);
			}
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

	/**
	 * Fetches JSON with the client configured for the given session credentials.
	 */
	public static JSONObject fetchJsonWithCredentials(String url, String sessionId, String sessionKey) {
		JSONObject ret = null;
		t0_2 response = fetchResponse(url, sessionId, sessionKey);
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
		t0_2 response;
		String bodyStr = null;
		JSONObject json = null;
		try {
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
		t0_2 response = fetchResponse(urlStr, sessionId,
				sessionKey);
		if (response != null) {
			InputStream stream = response.k().p().o();
			bitmap = BitmapFactory.decodeStream(stream);
		}
		return bitmap;
	}

	private static t0_2 fetchResponse(String urlStr, String sessionId, String sessionKey) {
		t0_2 response = null;
		try {
			response = getWithCredentials(urlStr, sessionId, sessionKey);
		} catch (IOException e) {
			d_2.e(e);
			return null;
		}
		if (response.r() != 0xC8) {
			response = null;
		}
		return response;
	}

	private static t0_2 postEmptyBody(String url) throws IOException {
		// Post Data
		if (instance == null) {
			instance = new ApiClient();
		}
		l0_2 client = instance.defaultClient;
		j0_2 mediaType = null;
		try {
			mediaType = i0_2.a("text/plain; charset=ISO-8859-1");
		} catch (IllegalArgumentException e) {
		}
		Charset charset = b1.c_2.a;
		if (mediaType != null) {
			Charset mediaCharset = j0_2.c(mediaType);
			if (mediaCharset == null) {
				// no charset in the media type: append UTF-8
				j0_2 utf8Type = null;
				try {
					utf8Type = i0_2.a(mediaType + "; charset=utf-8");
				} catch (IllegalArgumentException e) {
				}
				mediaType = utf8Type;
			} else {
				charset = mediaCharset;
			}
		}
		byte[] bytes = "".getBytes(charset);
		p0_2 postBody = q0_2.e(bytes, mediaType, 0, bytes.length);
		n0_2 requestBuilder = new n0_2();
		requestBuilder.g(url);
		requestBuilder.d("POST", postBody);
		o0_2 request = requestBuilder.a();
		return new k1.j_2(client, request, false).e();
	}

	private static String readBody(t0_2 response) throws IOException {
		String bodyStr;
		InputStream stream = response.k().p().o();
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

	private static t0_2 getWithCredentials(String url, String sessionId, String sessionKey) throws IOException {
		if (instance == null) {
			instance = new ApiClient(sessionId, sessionKey);
		}
		if (ApiClient.sessionId == null || ApiClient.sessionKey == null || !ApiClient.sessionId.equals(sessionId) || !ApiClient.sessionKey.equals(sessionKey)) {
			ApiClient.sessionId = sessionId;
			ApiClient.sessionKey = sessionKey;
			instance.initLegacyClients();
		}
		l0_2 client = url.startsWith("https") ? instance.tlsFallbackClient : instance.fallbackClient;
		n0_2 requestBuilder = new n0_2();
		requestBuilder.g(url);
		o0_2 request = requestBuilder.a();
		return new k1.j_2(client, request, false).e();
	}

	private static X509TrustManager defaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:"
					+ Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}
}
