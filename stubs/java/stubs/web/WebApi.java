/*
 * Stand-in for the web API the Android app calls over HTTP (the *_url string resources), built on
 * the JDK's com.sun.net.httpserver. Each endpoint answers from its own data: <data>/web.properties
 * (guest game count, alert, maintenance windows, HTTP Basic credentials), the shared Store
 * (accounts, games the stand-in game server finished), <data>/columns/ (column list and images)
 * and <data>/pages/page.html (template of the pages the app shows in its WebView).
 * It never confirms a purchase, and reports an account as premium only when a test's own call says so.
 */
package stubs.web;

import static stubs.server.GameServer.obj;
import static stubs.server.GameServer.put;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.Store;

public final class WebApi {
	private final Store store;
	private final Properties settings;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in web API");
		t.setDaemon(true);
		return t;
	});
	/** What the fire-and-forget endpoints (inquiry, feedback, review, force_log) were sent: path and parameters. */
	private final List<String> reports = new ArrayList<>();
	/** Premium end (RFC 3339) by account name, set by a test's own call only. */
	private final Map<String, String> premium = new HashMap<>();

	public WebApi(Store store, int port) throws IOException {
		this.store = store;
		settings = store.settings;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Test hook: changes one web.properties setting (e.g. alert, maintenance.<n>) for the following requests. */
	public void set(String key, String value) {
		settings.setProperty(key, value);
	}

	/** Test hook, as the purchase server's record of a paid account: premium until the RFC 3339 time. */
	public synchronized void premium(String name, String until) {
		premium.put(name, until);
	}

	public synchronized List<String> reports() {
		return new ArrayList<>(reports);
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Map<String, String> q = params(x.getRequestURI().getRawQuery());
			try (InputStream body = x.getRequestBody()) {
				q.putAll(params(new String(body.readAllBytes(), StandardCharsets.ISO_8859_1)));
			}
			if (path.startsWith("/pages/")) {
				page(x, path.substring(7));
				return;
			}
			if (path.startsWith("/columns/") && !authorized(x, "auth.columns"))
				return;
			if (path.equals("/columns/image")) {
				String name = Path.of(q.getOrDefault("file", "")).getFileName().toString();
				Path file = store.dir.resolve("columns").resolve(name);
				if (name.matches("\\w+\\.(png|jpg|gif)") && Files.isRegularFile(file))
					send(x, 200, "image/" + name.substring(name.indexOf('.') + 1).replace("jpg", "jpeg"), Files.readAllBytes(file));
				else
					send(x, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject reply = switch (path) {
				case "/server_info" -> serverInfo();
				case "/account_info" -> accountInfo(q);
				case "/purchase_premium" -> obj("result", false, "ngReason", "VERIFY_ERROR");
				case "/create_user_premium" -> obj("result", false,
						"ngReason", store.account(q.get("name")) != null ? "EXIST_NAME" : "VERIFY_ERROR");
				case "/verify_new_user" -> verifyNewUser(q);
				case "/inquiry", "/feedback", "/review", "/force_log" -> report(path, q);
				case "/record_search" -> recordSearch(q);
				case "/record_get" -> recordGet(q.getOrDefault("id", ""));
				case "/meijin_played" -> meijinPlayed(q);
				case "/user_search" -> userSearch(q.getOrDefault("q", "").toLowerCase(Locale.US));
				case "/columns/list" -> columns(q.getOrDefault("category", ""));
				default -> null;
			};
			if (reply == null)
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(x, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	/** HTTP Basic check against settings key "name:password"; answers 401 (with a challenge) when it fails. */
	private boolean authorized(HttpExchange x, String key) throws IOException {
		String expected = settings.getProperty(key);
		String header = x.getRequestHeaders().getFirst("Authorization");
		if (expected == null || header != null && header.equals("Basic "
				+ Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8))))
			return true;
		x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + key + "\"");
		send(x, 401, "text/plain", "authorization required".getBytes(StandardCharsets.UTF_8));
		return false;
	}

	private void page(HttpExchange x, String name) throws IOException {
		if (!name.matches("\\w+")) {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!authorized(x, "auth.page." + name))
			return;
		String html = Files.readString(store.dir.resolve("pages").resolve("page.html"))
				.replace("${name}", name).replace("${method}", x.getRequestMethod());
		send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The maintenance windows that have not ended yet. */
	private JSONObject serverInfo() {
		JSONArray windows = new JSONArray();
		OffsetDateTime now = OffsetDateTime.now();
		for (String[] w : store.maintenanceWindows())
			if (OffsetDateTime.parse(w[2]).isAfter(now))
				windows.put(obj("server", w[0], "start", w[1], "end", w[2]));
		return obj("guestgamecount", Integer.parseInt(settings.getProperty("guestgamecount", "0")),
				"alert", settings.getProperty("alert", ""), "maintenance", windows);
	}

	/** The account of the request's name and plain password, or null when they do not match. */
	private Store.Account signedIn(Map<String, String> q) {
		Store.Account a = store.account(q.get("name"));
		return a != null && a.password.equals(q.get("password")) ? a : null;
	}

	/** The profile of an account whose plain password matches; premium only as a test set it. */
	private synchronized JSONObject accountInfo(Map<String, String> q) {
		Store.Account a = signedIn(q);
		if (a == null)
			return obj("result", false);
		return obj("result", true, "user", put(store.profile(a), "premium", premium.getOrDefault(a.name, "")));
	}

	/** The opponents an account has played in room M (the meijin league). */
	private JSONObject meijinPlayed(Map<String, String> q) throws JSONException {
		Store.Account a = signedIn(q);
		if (a == null)
			return obj("result", false);
		JSONArray names = new JSONArray();
		for (JSONObject g : store.finished()) {
			if (!"M".equals(g.getString("e")))
				continue;
			if (a.name.equalsIgnoreCase(g.getString("b")))
				names.put(g.getString("w"));
			else if (a.name.equalsIgnoreCase(g.getString("w")))
				names.put(g.getString("b"));
		}
		return obj("result", true, "names", names);
	}

	/** Checks a new account's fields; it never creates one (that needs a purchase, which is never confirmed). */
	private JSONObject verifyNewUser(Map<String, String> q) {
		String name = q.getOrDefault("name", ""), pwd = q.getOrDefault("password", "");
		JSONArray errors = new JSONArray();
		String nameError = name.length() > 14 ? "NAME_LONG" : !name.equals(name.trim()) ? "NAME_FIRST_END_SPACE"
				: !name.matches("[A-Za-z0-9_]+") ? "NAME_UNUSE_CHAR" : store.account(name) != null ? "EXIST_NAME" : null;
		if (nameError != null)
			errors.put(obj("kind", "NAME", "value", nameError));
		if (!pwd.matches("[\\x21-\\x7e]{4,}") || !pwd.equals(q.get("password2")))
			errors.put(obj("kind", "PWD", "value", "PWD_UNUSE_CHAR"));
		if (!q.getOrDefault("mail", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			errors.put(obj("kind", "MAIL", "value", "MAIL_INCORRECT"));
		if (q.getOrDefault("profile", "").length() > 200)
			errors.put(obj("kind", "PROFILE", "value", "PROFILE_LONG"));
		return obj("result", errors.length() == 0, "error", errors);
	}

	private synchronized JSONObject report(String path, Map<String, String> q) {
		reports.add(path + " " + new JSONObject(q));
		return obj("result", true);
	}

	/** Finished games of a player (and opponent), by dojo, room and start date; no kifu. */
	private JSONObject recordSearch(Map<String, String> q) throws JSONException {
		String player = q.getOrDefault("player", ""), opponent = q.getOrDefault("opponent", "");
		String dojo = q.getOrDefault("dojo", ""), room = q.getOrDefault("room", "");
		String since = day(q.get("since")), until = day(q.get("until"));
		boolean known = store.account(player) != null;
		JSONArray found = new JSONArray();
		boolean byRoom = room.matches("[FRTM]");
		for (JSONObject g : store.finished()) {
			String b = g.getString("b"), w = g.getString("w"), st = g.getString("st").substring(0, 10).replace("-", "");
			known |= player.equalsIgnoreCase(b) || player.equalsIgnoreCase(w);
			boolean players = player.equalsIgnoreCase(b) && (opponent.isEmpty() || opponent.equalsIgnoreCase(w))
					|| player.equalsIgnoreCase(w) && (opponent.isEmpty() || opponent.equalsIgnoreCase(b));
			if (players && dojo.equals(g.getString("dojo")) && (!byRoom || room.equals(g.getString("e")))
					&& (since == null || st.compareTo(since) >= 0) && (until == null || st.compareTo(until) <= 0)) {
				JSONObject summary = new JSONObject(g.toString());
				summary.remove("kifu");
				found.put(summary);
			}
		}
		if (!known)
			return obj("result", false, "error", new JSONArray().put(obj("kind", "SEARCH", "value", "NAME_NO_EXIST")));
		return obj("result", true, "jsessionid", UUID.randomUUID().toString(), "dojo", dojo, "games", found);
	}

	/** "20240501" (yyyyMMdd) as it is; anything else (e.g. "null") means no bound. */
	private static String day(String text) {
		return text != null && text.matches("\\d{8}") ? text : null;
	}

	private JSONObject recordGet(String id) {
		for (JSONObject g : store.finished())
			if (String.valueOf(g.optInt("id")).equals(id))
				return obj("result", true, "game", g);
		return obj("result", false);
	}

	/** Accounts whose name holds the query; more than 20 is reported as the NAMES error. */
	private JSONObject userSearch(String query) {
		JSONArray users = new JSONArray();
		for (Store.Account a : store.accounts())
			if (a.name.toLowerCase(Locale.US).contains(query))
				users.put(obj("u", a.name, "r", a.rating));
		if (users.length() > 20)
			return obj("users", new JSONArray(), "error", new JSONArray().put(obj("kind", "NAMES")));
		return obj("users", users);
	}

	/** Items of one category from columns/list.json that have started, newest first. */
	private JSONObject columns(String category) throws IOException, JSONException {
		JSONArray all = new JSONObject(Files.readString(store.dir.resolve("columns").resolve("list.json"))).optJSONArray(category);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).optString("start_date").compareTo(now) <= 0)
				items.add(all.getJSONObject(i));
		items.sort((a, b) -> b.optString("start_date").compareTo(a.optString("start_date")));
		return obj("data", new JSONArray(items));
	}
}
