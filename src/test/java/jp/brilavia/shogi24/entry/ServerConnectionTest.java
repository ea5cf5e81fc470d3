package jp.brilavia.shogi24.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import app.net.ServerConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.brilavia.shogi24.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client side of the line protocol (app.net.ServerConnection) against a server socket the test plays. */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
	private ServerSocket server;
	/**
	 * Lines and the disconnect flag are set by the connection's callbacks while the test thread
	 * reads them, hence thread-safe holders.
	 */
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final AtomicBoolean disconnected = new AtomicBoolean();
	private ServerConnection connection;

	@Before
	public void open() throws Exception {
		// Port 0 takes any free port, bound to loopback only. The 5 s timeout makes accept() fail
		// instead of hanging when the client never connects.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		server.setSoTimeout(5000);
		connection = new ServerConnection("127.0.0.1", server.getLocalPort(), "TOKYO", new Handler(Looper.getMainLooper()),
				received::add, () -> disconnected.set(true));
	}

	@After
	public void close() throws Exception {
		// Closing the server socket also ends any accept() still waiting.
		server.close();
	}

	/** One accepted socket: reader and writer, lines from the client end in a bare \r. */
	private static final class Peer {
		final Socket socket;
		final BufferedReader in;
		final Writer out;

		Peer(Socket socket) throws Exception {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		/** Reads up to the next \r (the client's line end). */
		String line() throws Exception {
			StringBuilder sb = new StringBuilder();
			// At end of stream it returns whatever was read, possibly an empty string.
			for (int c; (c = in.read()) != -1 && c != '\r'; )
				sb.append((char) c);
			return sb.toString();
		}

		void send(String line) throws Exception {
			// Server lines end in \n, unlike the client's \r. The flush is needed because the
			// writer buffers.
			out.write(line + "\n");
			out.flush();
		}
	}

	/** Accepts the client and answers the handshake; returns the CONNECT/RECONNECT words. */
	private String[] handshake(Peer peer, String reply) throws Exception {
		// Order of the handshake: the client asks GET_KEY, gets the key, sends CONNECT or
		// RECONNECT with its words, then reads the reply.
		assertEquals("GET_KEY", peer.line());
		peer.send("k3y");
		// The words are the command, the session id, the hash and the dojo.
		String[] words = peer.line().split(" ");
		peer.send(reply);
		return words;
	}

	private String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Lowercase hex, two digits per byte. A byte of -1 formats as "ff".
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.US_ASCII)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private Peer accept() throws Exception {
		return new Peer(server.accept());
	}

	private void connectInBackground(AtomicBoolean result) {
		// connect() blocks until the handshake is answered, so it runs on its own thread while the
		// test plays the server.
		new Thread(() -> result.set(connection.connect())).start();
	}

	/** Connects the client and answers its handshake with CONNECT OK; returns the server's side. */
	private Peer connected() throws Exception {
		AtomicBoolean ok = new AtomicBoolean();
		connectInBackground(ok);
		Peer peer = accept();
		handshake(peer, "CONNECT OK");
		TestHost.waitFor("the handshake", 5000, ok::get);
		return peer;
	}

	@Test
	public void handshakeHashesTheUtcDateAndKeyAndFramesCarrySequenceAndAck() throws Exception {
		AtomicBoolean ok = new AtomicBoolean();
		// a device in a zone whose date is not the UTC date at this hour
		TimeZone utc = TimeZone.getTimeZone("UTC"), local = TimeZone.getDefault();
		// Etc/GMT signs are inverted. At 09:00 UTC, Etc/GMT+12 reads 21:00 on the previous day. At
		// 15:00 UTC, Etc/GMT-14 reads 05:00 on the next day. Either way the local date differs
		// from the UTC date.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(utc).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-14"));
		String[] connect;
		Peer peer;
		try {
			connectInBackground(ok);
			peer = accept();
			connect = handshake(peer, "CONNECT OK");
		} finally {
			// The default zone is JVM-wide, so it is restored even when the handshake fails.
			TimeZone.setDefault(local);
		}
		assertEquals("CONNECT", connect[0]);
		assertTrue(connect[1].matches("[A-Z]{32}"));
		SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd");
		date.setTimeZone(utc);
		// The hash covers the UTC date as yyyy/MM/dd followed by the key, never the device's local
		// date.
		assertEquals(md5(date.format(new Date()) + "k3y"), connect[2]);
		assertEquals("TOKYO", connect[3]);
		TestHost.waitFor("the handshake", 5000, () -> ok.get() && connection.isOpened());

		// client frames: own sequence 1, 2, ... and the last server sequence seen; strings are JSON-quoted
		connection.sendJson("cmd", "HELLO");
		// Ack 0: no server frame seen yet.
		assertEquals("1 0 {\"cmd\":\"HELLO\"}", peer.line());
		peer.send("1 1 {\"cmd\":\"A\"}");
		TestHost.waitFor("the first frame", 5000, () -> received.size() == 1);
		connection.sendJson("cmd", "MESSAGE", "message", "say \"hi\"", "n", 3);
		// The ack is now 1, after the server's frame 1, and the client's own sequence has moved on
		// to 2.
		assertEquals("2 1 {\"cmd\":\"MESSAGE\",\"message\":\"say \\\"hi\\\"\",\"n\":3}", peer.line());
		peer.socket.close();
		server.close();
		connection.close();
	}

	@Test
	public void duplicateAndLateFramesAreDroppedAndAnUnframedLineResumesTheSameSession() throws Exception {
		AtomicBoolean ok = new AtomicBoolean();
		connectInBackground(ok);
		Peer peer = accept();
		String session = handshake(peer, "CONNECT OK")[1];
		TestHost.waitFor("the handshake", 5000, ok::get);
		// Server frames arrive as 1, 1, 3, 2, 4. Only a frame above the highest seen sequence is
		// kept, so the gap after 1 is accepted while the duplicate and the late 2 are dropped.
		peer.send("1 0 {\"n\":1}");
		peer.send("1 0 {\"n\":\"duplicate\"}");
		peer.send("3 0 {\"n\":3}");
		peer.send("2 0 {\"n\":\"late\"}");
		peer.send("4 0 {\"n\":4}");
		TestHost.waitFor("three frames", 5000, () -> received.size() >= 3);
		// Gives any wrongly delivered frame time to show up before the exact list is checked.
		TestHost.pump(300);
		assertEquals(List.of("{\"n\":1}", "{\"n\":3}", "{\"n\":4}"), received);

		// a line without "<seq> <ack> " counts as a lost connection: the client resumes on a new socket
		peer.send("garbage");
		Peer again = accept();
		String[] reconnect = handshake(again, "RECONNECT OK");
		assertEquals("RECONNECT", reconnect[0]);
		assertEquals(session, reconnect[1]);
		// the resumed session keeps the counters: a frame already seen is still dropped
		again.send("4 0 {\"n\":\"again\"}");
		again.send("5 0 {\"n\":5}");
		TestHost.waitFor("the frame after the resume", 5000, () -> received.size() == 4);
		assertEquals("{\"n\":5}", received.get(3));
		connection.sendJson("cmd", "HELLO");
		// The ack still carries 5, the last server frame from before the resume.
		assertEquals("1 5 {\"cmd\":\"HELLO\"}", again.line());
		again.socket.close();
		server.close();
		connection.close();
	}

	@Test
	public void closeEndsAReaderWaitingForTheServersNextLineAndReportsNoLoss() throws Exception {
		Peer peer = connected();
		// the server has nothing more to say: close() does not wait for its next line
		Thread closing = new Thread(connection::close);
		closing.start();
		TestHost.waitFor("close() to return", 5000, () -> !closing.isAlive());
		TestHost.pump(300);
		// A deliberate close must not fire the disconnect callback.
		assertFalse(disconnected.get());
		peer.socket.close();
	}

	@Test
	public void aResumeAnsweredWithANewSessionReportsTheLoss() throws Exception {
		// Dropping the server's side makes the client try to resume on a new socket, which the
		// accept below takes.
		connected().socket.close();
		// the server no longer knows the session: "CONNECT OK " means the old one is gone
		handshake(accept(), "CONNECT OK XYZ");
		TestHost.waitFor("the disconnect callback", 5000, disconnected::get);
		server.close();
		connection.close();
	}
}
