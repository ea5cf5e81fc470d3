/*
 * Stand-in for the online shogi game server the Android app talks to over TCP (R.string.server_host,
 * R.integer.server_port). It speaks the app's line protocol: GET_KEY, CONNECT|RECONNECT <sessionId>
 * <md5(date+key)> <dojo>, then "<seq> <ack> <json>" frames (client lines end in a bare \r).
 * It keeps accounts (Store) and guest logins, a lobby per dojo (TOKYO, OSAKA), forwards challenges,
 * relays games between two connected clients and their watchers, and answers user lookups.
 * It plays no shogi itself: every move comes from a client.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
	/** A session whose socket is gone is kept this long for RECONNECT (the client retries for 20 s). */
	static final long EXPIRE_MS = 30000;
	/**
	 * A connection silent this long is sent KEEP_ALIVE (the client answers with HELLO and sends what
	 * it queued). One also follows each CONNECT OK.
	 */
	static final long KEEP_ALIVE_MS = 2000;
	static final List<String> ROOMS = List.of("L", "F", "R", "T", "M");
	static final List<String> WAITS = List.of("L", "W", "S1", "S2", "15", "30", "RV", "RM", "R!");
	static final Pattern FRAME = Pattern.compile("\\s*(\\d+)\\s+(\\d+)\\s+(.*)", Pattern.DOTALL);
	static final Pattern MOVE_TIME = Pattern.compile("[0-9]+,.[0-9]+[A-Z]+,[0-9]+,([0-9]+)");
	static final Pattern GRADE = Pattern.compile("(\\d+)([DdKk])");
	static final String PLAYING = "PLAYING", SUSPENDED = "SUSPENDED", FINISHED = "FINISHED";
	private static final String CLOSE = new String("CLOSE");

	final Store store;
	private final ServerSocket listener;
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	/** Games playing or suspended, by gid; a finished game goes to the store. */
	private final Map<Integer, Game> games = new HashMap<>();
	private final Timer timer = new Timer("stand-in game server", true);
	private final SecureRandom random = new SecureRandom();
	private int lastGid = 1000, lastGuest = 0;
	private final Thread acceptor;
	private final Set<Conn> conns = new LinkedHashSet<>();

	public GameServer(Store store, int port) throws IOException {
		this.store = store;
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = daemon(this::accept, "accept");
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, 1000, 1000);
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void stop() {
		timer.cancel();
		try {
			listener.close();
			acceptor.join(2000); // the port is free once the accepting thread has left accept()
		} catch (IOException | InterruptedException e) {
			// already closed
		}
		synchronized (this) {
			for (Conn c : conns)
				c.close();
			sessions.clear();
			games.clear();
		}
	}

	/**
	 * Test hook: closes the socket of the named user's session, as a lost network does. With forget
	 * the session goes too (as after EXPIRE_MS), so the client's RECONNECT is answered CONNECT OK.
	 */
	public synchronized boolean drop(String name, boolean forget) {
		Session s = byName(name);
		if (s == null || s.conn == null)
			return false;
		Conn conn = s.conn;
		if (forget)
			leave(s, "TROUBLE");
		conn.close();
		return true;
	}

	static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, "stand-in game server " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket socket = listener.accept();
				daemon(() -> serve(socket), "connection");
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// ---------------------------------------------------------------- connections and framing

	/** One socket; lines are written by its own thread so the server lock never waits on a peer. */
	static final class Conn {
		final Socket socket;
		final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
		/** Set once the handshake is done; KEEP_ALIVE goes only to such connections. */
		volatile boolean ready;
		volatile long lastSent = System.currentTimeMillis();

		Conn(Socket socket) {
			this.socket = socket;
			daemon(this::write, "writer");
		}

		void send(String line) {
			lastSent = System.currentTimeMillis();
			queue.add(line);
		}

		/** Closes the socket once the lines queued so far are written. */
		void finish() {
			queue.add(CLOSE);
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			queue.add(CLOSE);
		}

		private void write() {
			try (Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
				for (String line; (line = queue.take()) != CLOSE; ) {
					out.write(line + "\n");
					if (queue.isEmpty())
						out.flush();
				}
			} catch (Exception e) {
				// peer gone
			}
			close();
		}
	}

	/** Client lines end in \r (tolerates \r\n and \n); empty lines are skipped. */
	static String readLine(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1; ) {
			if (c != '\r' && c != '\n')
				sb.append((char) c);
			else if (sb.length() > 0)
				return sb.toString();
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private void serve(Socket socket) {
		Conn conn = new Conn(socket);
		Session s = null;
		synchronized (this) {
			conns.add(conn);
		}
		try {
			Reader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			if (!"GET_KEY".equals(readLine(in)))
				return;
			String key = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			conn.send(key);
			String[] w = String.valueOf(readLine(in)).split(" ");
			if (w.length != 4 || !(w[0].equals("CONNECT") || w[0].equals("RECONNECT")) || !hashOk(key, w[2]))
				return;
			synchronized (this) {
				s = sessions.get(w[1]);
				if (w[0].equals("RECONNECT")) {
					if (s == null) {
						// the old session is gone: the client counts "CONNECT OK " as a failed resume
						conn.send("CONNECT OK " + w[1]);
						return;
					}
					if (s.conn != null)
						s.conn.finish();
					s.conn = conn;
					s.detachedAt = 0;
					conn.send("RECONNECT OK");
					for (String line : s.outbox.values())
						conn.send(line);
				} else {
					if (s != null)
						leave(s, "CLOSE");
					s = new Session(w[1], w[3], conn);
					sessions.put(s.id, s);
					conn.send("CONNECT OK " + s.id);
				}
				conn.ready = true;
				conn.send("KEEP_ALIVE");
			}
			for (String line; (line = readLine(in)) != null; ) {
				synchronized (this) {
					if (s.conn != conn)
						break;
					receive(s, line);
				}
			}
		} catch (IOException e) {
			// connection lost
		} finally {
			synchronized (this) {
				conns.remove(conn);
				if (s != null && s.conn == conn) {
					s.conn = null;
					s.detachedAt = System.currentTimeMillis();
				}
			}
			conn.finish();
		}
	}

	private static boolean hashOk(String key, String hash) {
		for (int d = -1; d <= 1; d++) {
			String date = LocalDate.now().plusDays(d).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
			if (hex("MD5", date + key).equals(hash))
				return true;
		}
		return false;
	}

	static String hex(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void receive(Session s, String line) {
		Matcher m = FRAME.matcher(line);
		if (!m.matches())
			return;
		int seq = Integer.parseInt(m.group(1));
		s.outbox.headMap(Integer.parseInt(m.group(2)), true).clear();
		if (seq <= s.lastIn)
			return; // already handled (resent after RECONNECT)
		s.lastIn = seq;
		JSONObject msg = parse(m.group(3));
		try {
			if (msg != null)
				command(s, msg);
		} catch (RuntimeException e) {
			System.err.println("stand-in game server: " + line);
			e.printStackTrace();
		}
	}

	static JSONObject parse(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null; // dropped, as the client drops a frame it cannot parse
		}
	}

	public static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private synchronized void tick() {
		long now = System.currentTimeMillis();
		for (Session s : new ArrayList<>(sessions.values())) {
			if (s.conn == null && s.detachedAt > 0 && now - s.detachedAt > EXPIRE_MS) {
				leave(s, "TROUBLE");
			}
		}
		for (Conn c : conns)
			if (c.ready && now - c.lastSent > KEEP_ALIVE_MS)
				c.send("KEEP_ALIVE");
	}

	// ---------------------------------------------------------------- state

	final class Session {
		final String id, dojo;
		Conn conn;
		long detachedAt;
		int outSeq, lastIn;
		/** Frames sent and not yet acked by the client, resent after RECONNECT. */
		final TreeMap<Integer, String> outbox = new TreeMap<>();

		String name;
		/** The account logged in, or a guest's own. */
		Store.Account account;
		String room = "L", wait = "L";
		/** The game this user plays or played last, until BYE. */
		Game game;
		/** Outgoing challenge. */
		Session target;
		String chRoom, chHandy, chTime;
		Game chResume;

		Session(String id, String dojo, Conn conn) {
			this.id = id;
			this.dojo = dojo;
			this.conn = conn;
		}

		void send(JSONObject msg) {
			String line = ++outSeq + " " + lastIn + " " + msg;
			outbox.put(outSeq, line);
			if (conn != null)
				conn.send(line);
		}

		void send(Object... kv) {
			send(obj(kv));
		}

		boolean playing() {
			return game != null && game.state.equals(PLAYING);
		}
	}

	final class Game {
		final int gid;
		final String dojo, room, time, handy, black, white, start = Store.now();
		final int blackRating, whiteRating;
		final List<String> kifu = new ArrayList<>();
		int blackRemain, whiteRemain;
		String state = PLAYING, drawFrom;
		final Set<Session> watchers = new LinkedHashSet<>(), nameListeners = new LinkedHashSet<>();

		Game(String dojo, String room, String time, String handy, Session b, Session w) {
			gid = ++lastGid;
			this.dojo = dojo;
			this.room = room;
			this.time = time;
			this.handy = handy;
			black = b.name;
			white = w.name;
			blackRating = b.account.rating;
			whiteRating = w.account.rating;
			blackRemain = whiteRemain = "30".equals(time) ? 1800 : "15".equals(time) ? 900 : 60;
		}

		String color(String name) {
			return black.equals(name) ? "BLACK" : "WHITE";
		}

		String opponent(String name) {
			return black.equals(name) ? white : black;
		}

		/** The online session of a player that is still in this game. */
		Session player(String name) {
			Session s = byName(name);
			return s != null && s.game == this ? s : null;
		}

		/** Players still in the game and watchers, less one. */
		List<Session> others(Session except) {
			List<Session> list = new ArrayList<>();
			for (String n : new String[] { black, white }) {
				Session p = player(n);
				if (p != null && p != except)
					list.add(p);
			}
			for (Session w : watchers)
				if (w != except && !list.contains(w))
					list.add(w);
			return list;
		}

		JSONArray watcherNames() {
			JSONArray a = new JSONArray();
			for (Session w : watchers)
				a.put(w.name == null ? "" : w.name);
			return a;
		}

		/** G as START_GAME carries it; full adds clocks and moves (RESTART_GAME, WATCH_RESULT). */
		JSONObject json(boolean full) {
			JSONObject g = obj("gid", gid, "blackName", black, "whiteName", white, "timeCondition", time,
					"blackRating", blackRating, "whiteRating", whiteRating, "handy", handy, "judgeRight", 0, "room", room);
			return full ? put(g, "blackRemainTime", blackRemain, "whiteRemainTime", whiteRemain, "kifu", new JSONArray(kifu)) : g;
		}
	}

	public static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private Session byName(String name) {
		for (Session s : sessions.values())
			if (name != null && name.equals(s.name))
				return s;
		return null;
	}

	private Session challengerOf(Session t) {
		for (Session s : sessions.values())
			if (s.target == t)
				return s;
		return null;
	}

	private List<Session> lobby(String dojo) {
		List<Session> list = new ArrayList<>();
		for (Session s : sessions.values())
			if (s.name != null && s.dojo.equals(dojo))
				list.add(s);
		return list;
	}

	private JSONObject user(Session s) {
		boolean playing = s.playing();
		return user(s.account, s.room, playing ? "P" : s.wait, playing ? s.game.gid : 0);
	}

	/** U-short keys (u a d r e s t o g m) and the profile's U-long keys (Store.profile) together. */
	private JSONObject user(Store.Account a, String room, String wait, int gid) {
		return put(store.profile(a), "u", a.name, "a", "", "d", a.grade, "r", a.rating, "e", room, "s", wait, "t", a.title,
				"o", "", "g", gid, "m", a.meijin);
	}

	// ---------------------------------------------------------------- commands

	private void command(Session s, JSONObject msg) {
		String cmd = msg.optString("cmd");
		Game g = s.game;
		switch (cmd) {
			case "LOGIN" -> login(s, msg);
			case "LOGIN_GUEST" -> loginGuest(s, msg);
			case "LOGOUT" -> {
				// the client closes the socket itself after LOGOUT: keep the connection until then
				Conn conn = s.conn;
				s.conn = null;
				leave(s, "CLOSE");
				s.conn = conn;
			}
			case "REGISTRATION" -> registration(s, msg.optString("room"), msg.optString("wait"));
			case "GET_USERS" -> {
				String block = msg.optString("block");
				JSONArray users = new JSONArray();
				List<Session> lobby = lobby(s.dojo);
				for (Session u : lobby)
					if (block.equals("MEIJIN") ? "M".equals(u.room) : block.equals(block(u.account.grade)))
						users.put(user(u));
				s.send("cmd", "USERS", "user", users, "numInDojo", lobby.size(), "block", block);
			}
			case "GET_USER" -> {
				String name = msg.optString("name");
				Session u = byName(name);
				Store.Account a = store.account(name);
				JSONObject reply = obj("cmd", "USER", "result", u != null || a != null);
				if (u != null)
					put(reply, "user", user(u));
				else if (a != null)
					put(reply, "user", user(a, "", "", 0));
				s.send(reply);
			}
			case "GET_NAMES" -> {
				JSONArray names = new JSONArray();
				for (Session u : lobby(s.dojo))
					names.put(u.name);
				s.send("cmd", "NAMES", "names", names);
			}
			case "CHALLENGE" -> challenge(s, msg);
			case "CHALLENGE_CANCEL" -> {
				if (s.target != null)
					s.target.send("cmd", "CHALLENGE_CANCELED");
				s.target = null;
				s.send("cmd", "CHALLENGE_CONFIRMATION", "conf", false, "ngReason", "CANCEL");
			}
			case "CHALLENGE_RESPONSE" -> {
				Session c = challengerOf(s);
				if (c == null)
					return;
				c.target = null;
				if (!msg.optBoolean("resp")) {
					c.send("cmd", "CHALLENGE_CONFIRMATION", "conf", false, "ngReason", msg.optString("ngReason", "DENIAL"));
					return;
				}
				c.send("cmd", "CHALLENGE_CONFIRMATION", "conf", true, "ngReason", "OK");
				if (c.chResume != null && c.chResume.state.equals(SUSPENDED))
					restart(c.chResume, c, s);
				else
					start(c, s);
			}
			case "MOVE" -> {
				if (!s.playing())
					return;
				String move = msg.optString("move");
				g.kifu.add(move);
				Matcher m = MOVE_TIME.matcher(move);
				if (m.find()) {
					if (g.black.equals(s.name))
						g.blackRemain = Integer.parseInt(m.group(1));
					else
						g.whiteRemain = Integer.parseInt(m.group(1));
				}
				for (Session o : g.others(s))
					o.send("cmd", "MOVED", "gid", g.gid, "move", move);
			}
			case "LOSE" -> {
				if (s.playing())
					finish(g, g.color(s.name) + "_LOSE," + msg.optString("reason"), msg.optInt("time"), true);
			}
			case "FORCE_RESIGN" -> {
				if (s.playing())
					finish(g, g.color(g.opponent(s.name)) + "_LOSE,FOUL", 0, true);
			}
			case "FORCE_DRAW" -> {
				if (!s.playing())
					return;
				Session o = g.player(g.opponent(s.name));
				if (o != null)
					o.send("cmd", "FORCE_DRAWED");
				finish(g, "DRAW," + msg.optString("reason", "SENNICHI_TE"), 0, true);
			}
			case "SUSPEND" -> {
				if (s.playing())
					suspend(g, g.color(s.name) + "_SUSPENDED," + msg.optString("reason", "BUTTON"), msg.optInt("time"));
			}
			case "DRAW" -> {
				if (g == null || g.state.equals(FINISHED))
					return;
				Session o = g.player(g.opponent(s.name));
				if (o == null) {
					s.send("cmd", "DRAW_CONFIRMATION", "conf", false, "ngReason", "NOT_EXIST_USER");
					return;
				}
				g.drawFrom = s.name;
				o.send("cmd", "DRAWED", "gid", g.gid);
			}
			case "DRAW_CANCEL" -> {
				if (g == null || !s.name.equals(g.drawFrom))
					return;
				g.drawFrom = null;
				Session o = g.player(g.opponent(s.name));
				if (o != null)
					o.send("cmd", "DRAW_CANCELED");
				s.send("cmd", "DRAW_CONFIRMATION", "conf", false, "ngReason", "CANCEL");
			}
			case "DRAW_RESPONSE" -> {
				if (g == null || g.drawFrom == null || g.drawFrom.equals(s.name))
					return;
				Session p = g.player(g.drawFrom);
				g.drawFrom = null;
				boolean accepted = msg.optBoolean("resp");
				if (p != null)
					p.send("cmd", "DRAW_CONFIRMATION", "conf", accepted, "ngReason", msg.optString("ngReason"));
				if (accepted && !g.state.equals(FINISHED))
					finish(g, "DRAW,", 0, false); // both players end the game themselves
			}
			case "BYE" -> {
				if (g != null && g.state.equals(PLAYING))
					suspend(g, g.color(s.name) + "_SUSPENDED,CLOSE", 0);
				bye(s, false);
				s.send("cmd", "REGI_RESUMED_BICCRI");
			}
			case "VICTORY" -> {
				Game v = games.get(msg.optInt("gid"));
				String judged = msg.optString("judged");
				String ng = v == null || !v.state.equals(SUSPENDED) || !(v.black.equals(s.name) || v.white.equals(s.name))
						? "NOT_EXIST_GAME" : v.player(v.opponent(s.name)) != null ? "NOTRIGHT" : "OK";
				if (ng.equals("OK") && judged.equals("I_WIN"))
					finish(v, v.color(v.opponent(s.name)) + "_LOSE,JUDGE", 0, false);
				else if (ng.equals("OK") && judged.equals("NO_GAME"))
					finish(v, null, 0, false);
				s.send("cmd", "VICTORY_RESULT", "result", ng.equals("OK"), "ngReason", ng);
			}
			case "WATCH" -> {
				Game w = games.get(msg.optInt("gid"));
				if (!msg.optBoolean("watch")) {
					if (w != null && w.watchers.remove(s))
						watchers(w);
				} else if (w == null) {
					s.send("cmd", "WATCH_RESULT", "ngReason", "ENDED");
				} else {
					w.watchers.add(s);
					s.send("cmd", "WATCH_RESULT", "game", w.json(true), "playing", w.state.equals(PLAYING));
					watchers(w);
				}
			}
			case "REQ_WATCH_NAMES" -> {
				Game w = games.get(msg.optInt("gid"));
				if (w == null)
					return;
				w.nameListeners.add(s);
				s.send("cmd", "WATCH_NAMES", "gid", w.gid, "names", w.watcherNames());
			}
			case "MESSAGE" -> {
				int gid = msg.optInt("gid");
				Game m = g != null && g.gid == gid ? g : games.get(gid);
				// while the game is played, what a watcher says goes to the watchers only
				boolean watcherInPlay = m != null && m.watchers.contains(s) && m.state.equals(PLAYING);
				if (m != null && s.name != null)
					for (Session o : m.others(s))
						if (!watcherInPlay || m.watchers.contains(o))
							o.send("cmd", "MESSAGED", "gid", gid, "name", s.name, "message", msg.optString("message"));
			}
			default -> {
				// HELLO and anything unknown: no reply
			}
		}
	}

	private void login(Session s, JSONObject msg) {
		Store.Account a = store.account(msg.optString("name"));
		// the client sends sha256hex("24" + lower-case name + password)
		String ng = a == null
				|| !msg.optString("pwd").equals(hex("SHA-256", "24" + a.name.toLowerCase(Locale.US) + a.password)) ? "DENY" : null;
		Session old = a == null ? null : byName(a.name);
		if (ng == null && old != null && old != s) {
			if (old.conn != null)
				ng = "EXIST";
			else
				leave(old, "TROUBLE");
		}
		if (ng != null) {
			s.send("cmd", "LOGIN_RESULT", "result", false, "ngReason", ng);
			return;
		}
		s.name = a.name;
		s.account = a;
		loggedIn(s);
	}

	private void loginGuest(Session s, JSONObject msg) {
		// a fresh name for each guest; the strength sent is a grade ("1D", "15K")
		Matcher m = GRADE.matcher(msg.optString("strength"));
		s.name = String.format("**%05d", ++lastGuest);
		String grade = "";
		int rating = 0;
		if (m.matches()) {
			int n = Integer.parseInt(m.group(1));
			grade = n + m.group(2).toUpperCase(Locale.US);
			rating = Math.max(0, Character.toUpperCase(m.group(2).charAt(0)) == 'D' ? 1450 + 100 * n : 1550 - 100 * n);
		}
		s.account = new Store.Account(new String[] { s.name, "", Integer.toString(rating), grade, msg.optString("locality") });
		loggedIn(s);
	}

	/** Lobby class of a grade: HIGH 4D and up, DAN 1D-3D, KYU 1K-9K, BEGINNER below or none. */
	static String block(String grade) {
		Matcher m = GRADE.matcher(grade);
		if (!m.matches())
			return "BEGINNER";
		int n = Integer.parseInt(m.group(1));
		return "Dd".indexOf(m.group(2)) >= 0 ? "DAN" : n <= 5 ? "KYU1" : n <= 10 ? "KYU6" : "BEGINNER";
	}

	private void loggedIn(Session s) {
		s.room = s.wait = "L";
		s.send("cmd", "LOGIN_RESULT", "result", true, "user", user(s), "numInDojo", lobby(s.dojo).size());
	}

	private void registration(Session s, String room, String wait) {
		if ("L".equals(room))
			wait = "L";
		String ng = s.name == null ? "NOTRIGHT" : store.underMaintenance(s.dojo) ? "MAINTENANCE"
				: !ROOMS.contains(room) || !WAITS.contains(wait) ? "STATE_NG" : null;
		if (ng == null) {
			s.room = room;
			s.wait = wait;
		}
		// on STATE_NG the client keeps the room and wait it is sent, so send what stays in force
		s.send("cmd", "REGISTRATION_RESULT", "result", ng == null, "room", s.room, "wait", s.wait, "ngReason", ng == null ? "OK" : ng);
	}

	private void challenge(Session s, JSONObject msg) {
		Session t = byName(msg.optString("name"));
		Game resume = null;
		for (Game g : games.values())
			if (t != null && s.name != null && g.state.equals(SUSPENDED)
					&& (g.black.equals(s.name) && g.white.equals(t.name) || g.white.equals(s.name) && g.black.equals(t.name)))
				resume = g;
		String ng = s.name == null ? "US_ENTRY" : s.target != null ? "US_CHALLENGE" : s.playing() ? "US_PLAY"
				: t == null || !t.dojo.equals(s.dojo) ? "NOT_EXIST_USER" : t == s ? "MYSELF" : t.playing() ? "BUSY"
				: t.target != null ? "CHALLENGING" : challengerOf(t) != null ? "BUSY"
				: resume == null && "L".equals(t.room) ? "STATE" : null;
		if (ng != null) {
			s.send("cmd", "CHALLENGE_CONFIRMATION", "conf", false, "ngReason", ng);
			return;
		}
		s.target = t;
		s.chResume = resume;
		s.chRoom = msg.optString("room");
		s.chHandy = resume != null ? resume.handy : msg.optString("handy", "HIRATE");
		s.chTime = resume != null ? resume.time : msg.optString("time");
		t.send("cmd", "CHALLENGED", "user", user(s), "timeCondition", s.chTime, "handy", s.chHandy, "resume", resume != null);
	}

	/** Even games: black by lot; handicap games: the higher rated player gives the handicap and plays white. */
	private void start(Session c, Session t) {
		boolean challengerBlack = "HIRATE".equals(c.chHandy) ? random.nextBoolean() : c.account.rating < t.account.rating;
		String room = ROOMS.contains(c.chRoom) && !"L".equals(c.chRoom) ? c.chRoom : t.room;
		Game g = new Game(c.dojo, room, c.chTime, c.chHandy, challengerBlack ? c : t, challengerBlack ? t : c);
		games.put(g.gid, g);
		c.game = t.game = g;
		JSONObject start = put(g.json(false), "cmd", "START_GAME");
		c.send(start);
		t.send(start);
	}

	private void restart(Game g, Session a, Session b) {
		g.state = PLAYING;
		g.drawFrom = null;
		a.game = b.game = g;
		JSONObject restart = obj("cmd", "RESTART_GAME", "game", g.json(true));
		a.send(restart);
		b.send(restart);
	}

	private void suspend(Game g, String reason, int time) {
		g.state = SUSPENDED;
		for (Session o : g.others(null))
			o.send("cmd", "END_GAME", "gid", g.gid, "reason", reason, "time", time);
	}

	/**
	 * Ends a game and stores it for the web API's record search. reason is "<COLOR>_LOSE,<WHY>" or
	 * "DRAW,<WHY>", sent as END_GAME to the watchers and, if toPlayers, to the players; a null reason
	 * (no game) is stored as "N" and sent to nobody.
	 */
	private void finish(Game g, String reason, int time, boolean toPlayers) {
		g.state = FINISHED;
		g.drawFrom = null;
		games.remove(g.gid);
		String color = reason == null ? "" : reason.substring(0, reason.indexOf(','));
		String why = reason == null ? "" : reason.substring(reason.indexOf(',') + 1);
		String rt = reason == null ? "N" : color.equals("BLACK_LOSE") ? "W" : color.equals("WHITE_LOSE") ? "B" : "D";
		String rr = switch (why) {
			case "TIMEOUT" -> "T";
			case "FOUL" -> "F";
			case "JUDGE" -> "J";
			case "NYUGYOKU" -> "E";
			case "SENNICHI_TE" -> "S";
			default -> "";
		};
		store.addFinished(obj("id", g.gid, "e", g.room, "t", g.time, "h", g.handy, "b", g.black, "w", g.white,
				"br", g.blackRating, "wr", g.whiteRating, "rt", rt, "rr", rr, "st", g.start, "dojo", g.dojo,
				"kifu", new JSONArray(g.kifu), "blackRemainTime", g.blackRemain, "whiteRemainTime", g.whiteRemain));
		if (reason != null)
			for (Session o : toPlayers ? g.others(null) : new ArrayList<>(g.watchers))
				o.send("cmd", "END_GAME", "gid", g.gid, "reason", reason, "time", time);
	}

	/** The user leaves the game: the opponent still in it and the watchers get BYED. */
	private void bye(Session s, boolean down) {
		Game g = s.game;
		if (g == null)
			return;
		s.game = null;
		for (Session o : g.others(s))
			o.send("cmd", "BYED", "gid", g.gid, "name", s.name, "down", down, "names", g.watcherNames());
	}

	private void watchers(Game g) {
		for (Session o : g.others(null))
			o.send("cmd", "WATCH_NUM", "gid", g.gid, "num", g.watchers.size());
		for (Session o : g.nameListeners)
			o.send("cmd", "WATCH_NAMES", "gid", g.gid, "names", g.watcherNames());
	}

	/** Logout, or a lost connection that did not come back: why is CLOSE or TROUBLE. */
	private void leave(Session s, String why) {
		sessions.remove(s.id);
		if (s.target != null)
			s.target.send("cmd", "CHALLENGE_CANCELED");
		s.target = null;
		for (Session c; (c = challengerOf(s)) != null; ) {
			c.target = null;
			c.send("cmd", "CHALLENGE_CONFIRMATION", "conf", false, "ngReason", "NOT_EXIST_USER");
		}
		if (s.playing())
			suspend(s.game, s.game.color(s.name) + "_SUSPENDED," + why, 0);
		bye(s, why.equals("TROUBLE"));
		for (Game g : games.values()) {
			g.nameListeners.remove(s);
			if (g.watchers.remove(s))
				watchers(g);
		}
		if (s.conn != null)
			s.conn.finish();
		s.conn = null;
	}
}
