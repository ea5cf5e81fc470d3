/*
 * Stand-in data store shared by the stand-in game server (stubs.server.GameServer) and the
 * stand-in web API (stubs.web.WebApi): the accounts read from <data>/accounts.txt, the settings of
 * <data>/web.properties (the maintenance windows hold for both), and the games the game server has
 * finished (kept in memory, served by record search and record fetch).
 */
package stubs.server;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public final class Store {
	/** One line of accounts.txt: name, password, rating, grade, locality, title, profile, yellow cards, meijin (tab separated). */
	public static final class Account {
		public final String name, password, grade, locality, title, profile;
		public final int rating, yellowCard, meijin;

		Account(String[] f) {
			name = f[0];
			password = f[1];
			rating = Integer.parseInt(f[2].trim());
			grade = f.length > 3 ? f[3] : "";
			locality = f.length > 4 ? f[4] : "";
			title = f.length > 5 ? f[5] : "";
			profile = f.length > 6 ? f[6] : "";
			yellowCard = f.length > 7 ? Integer.parseInt(f[7].trim()) : 0;
			meijin = f.length > 8 ? Integer.parseInt(f[8].trim()) : 0;
		}
	}

	public final Path dir;
	/** web.properties, changed by WebApi.set. */
	public final Properties settings = new Properties();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Finished games in the compact keys of the client's records (id e t h b w br wr rt rr) plus st, dojo, kifu, times. */
	private final List<JSONObject> finished = new ArrayList<>();

	public Store(Path dir) throws IOException {
		this.dir = dir;
		settings.load(new StringReader(Files.readString(dir.resolve("web.properties"))));
		for (String line : Files.readAllLines(dir.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			Account a = new Account(line.split("\t"));
			accounts.put(a.name.toLowerCase(Locale.US), a);
		}
	}

	/** Looks a name up the way the client hashes it: case-insensitively. */
	public synchronized Account account(String name) {
		return name == null ? null : accounts.get(name.toLowerCase(Locale.US));
	}

	public synchronized List<Account> accounts() {
		return new ArrayList<>(accounts.values());
	}

	public synchronized void addFinished(JSONObject game) {
		finished.add(game);
	}

	public synchronized List<JSONObject> finished() {
		return new ArrayList<>(finished);
	}

	/** The profile of an account (the client's U-long keys), as both stand-ins report it. */
	public JSONObject profile(Account a) {
		int[] r = record(a.name);
		return GameServer.obj("name", a.name, "rating", a.rating, "bestRating", a.rating, "locality", a.locality, "title", a.title,
				"meijin", a.meijin, "yellowCard", a.yellowCard, "record", GameServer.obj("win", r[0], "lose", r[1], "draw", r[2]),
				"profile", a.profile);
	}

	/** {win, lose, draw} of a player over the finished games. */
	public synchronized int[] record(String name) {
		int[] r = new int[3];
		for (JSONObject g : finished) {
			String rt = g.optString("rt");
			boolean black = name.equals(g.optString("b")), white = name.equals(g.optString("w"));
			if (!black && !white)
				continue;
			if ("D".equals(rt))
				r[2]++;
			else if ("B".equals(rt) || "W".equals(rt))
				r[("B".equals(rt)) == black ? 0 : 1]++;
		}
		return r;
	}

	/** The fields {server, start, end} of each setting "maintenance.<n>=<server> <start> <end>" (RFC 3339). */
	public List<String[]> maintenanceWindows() {
		List<String[]> windows = new ArrayList<>();
		for (String key : settings.stringPropertyNames()) {
			String[] w = key.startsWith("maintenance.") ? settings.getProperty(key).trim().split("\\s+") : null;
			if (w != null && w.length == 3)
				windows.add(w);
		}
		return windows;
	}

	/** Whether a maintenance window of the server holds now. */
	public boolean underMaintenance(String server) {
		OffsetDateTime now = OffsetDateTime.now();
		for (String[] w : maintenanceWindows())
			if (w[0].equalsIgnoreCase(server) && !OffsetDateTime.parse(w[1]).isAfter(now) && OffsetDateTime.parse(w[2]).isAfter(now))
				return true;
		return false;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
	}
}
