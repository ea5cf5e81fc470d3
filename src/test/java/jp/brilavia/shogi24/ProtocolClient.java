/*
 * Holds one raw protocol connection for the tests. The constructor does the key handshake and
 * CONNECT, then a daemon thread reads sequenced replies into a list. send numbers each command and
 * echoes the last sequence seen, and await blocks on the same monitor until the reader adds a
 * matching reply. close ends the socket, which also ends the reader.
 */
package jp.brilavia.shogi24;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/** A second client for the tests: speaks the game-server protocol over its own socket (the opponent, a watcher). */
public final class ProtocolClient implements Closeable {
	private final Socket socket;
	private final BufferedReader in;
	private final Writer out;
	private final List<JSONObject> received = new ArrayList<>();
	/**
	 * sent counts the commands sent so far; lastSeq is the highest reply sequence read, sent back
	 * with each command and used to drop repeats.
	 */
	private int sent, lastSeq;

	public ProtocolClient(String dojo) throws Exception {
		socket = new Socket("127.0.0.1", TestHost.TCP_PORT);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		line("GET_KEY");
		String key = in.readLine();
		// The session id is 32 random uppercase letters, and the CONNECT check is the lowercase
		// MD5 hex of today's slash-separated date followed by the server key.
		StringBuilder sid = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 32; i++)
			sid.append((char) ('A' + random.nextInt(26)));
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		line("CONNECT " + sid + " " + hex("MD5", date + key) + " " + dojo);
		// The CONNECT reply is read and discarded here, before the reader starts, so it never
		// lands in received.
		in.readLine();
		Thread reader = new Thread(this::read, "protocol client");
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends one command given as key, value pairs. */
	public void send(Object... keysAndValues) throws JSONException, IOException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		synchronized (this) {
			// The line holds the count, then the last seen sequence, then the JSON: the first
			// command after reply 7 reads "1 7 {...}".
			line(++sent + " " + lastSeq + " " + json);
		}
	}

	/** Waits for the next message with this cmd (earlier ones are taken first) and removes it. */
	public synchronized JSONObject await(String cmd, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (JSONObject json : received) {
				if (cmd.equals(json.optString("cmd"))) {
					received.remove(json);
					return json;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new AssertionError("no " + cmd + " within " + timeoutMs + " ms; got " + received);
			// wait releases the monitor so the reader can add replies; the reader's notifyAll
			// wakes this loop to scan again.
			wait(left);
		}
	}

	public JSONObject loginGuest(String strength) throws Exception {
		send("cmd", "LOGIN_GUEST", "name", "**123987", "strength", strength, "locality", "@Test", "dvidKind", "uuid",
				"gcid", "123000", "dvid", "test-" + System.nanoTime());
		return await("LOGIN_RESULT", 10000);
	}

	/** Logs in with the password hashed as the app hashes it. */
	public JSONObject login(String name, String password) throws Exception {
		send("cmd", "LOGIN", "name", name, "pwd", hex("SHA-256", "24" + name.toLowerCase(Locale.US) + password));
		return await("LOGIN_RESULT", 10000);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	private void read() {
		try {
			for (String text; (text = in.readLine()) != null; ) {
				// Splitting into at most three parts keeps any spaces inside the JSON in parts[2].
				String[] parts = text.trim().split("\\s+", 3);
				if (parts.length < 3)
					continue;
				int seq = Integer.parseInt(parts[0]);
				synchronized (this) {
					// Sequences at or below the last one are repeats and are skipped.
					if (seq <= lastSeq)
						continue;
					lastSeq = seq;
					received.add(new JSONObject(parts[2]));
					notifyAll();
				}
			}
		} catch (IOException | JSONException | NumberFormatException e) {
			// closed
		}
	}

	private void line(String text) throws IOException {
		// Each line ends with a carriage return only.
		out.write(text + "\r");
		out.flush();
	}

	private static String hex(String algorithm, String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two lowercase hex digits, so byte -1 gives "ff".
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
