/*
 * Keeps one line-based TCP session with a server alive across reconnects. connect() opens a
 * socket, asks for a key, logs in with an MD5 of the UTC date plus that key, then starts a
 * ReaderThread. readResponse() consumes numbered server lines and drops the outgoing messages they
 * acknowledge. sendJson() numbers each outgoing message, keeps it in pendingReplies until
 * acknowledged, and keeps it in unsentMessages when the write throws. The closed and connecting
 * flags and the stream fields are shared with the reader thread, so closing sets them and
 * reconnecting swaps the streams under it.
 */
package app.net;

import android.os.Handler;
import android.util.SparseArray;

import androidx.core.view.accessibility.d_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ServerConnection
{
	static final d_2 log = new d_2(ServerConnection.class);
	final Handler handler;
	final MessageListener listener;
	final ConnectionListener callback;

	private String host;
	private int port;
	private String token;
	private String sessionId;
	private String sessionKey;
	Socket socket;
	private BufferedReader reader;
	private BufferedWriter writer;
	private Date connectStartTime;

	/**
	 * Highest sequence number taken from the server; duplicates at or below it are skipped, and it
	 * is echoed in every outgoing line as our acknowledgement.
	 */
	private int serverSeq = 0;
	private int maxAckSeq = 0;
	private int sentCount = 0;
	/**
	 * Outgoing lines keyed by their sentCount number, held until the server's acknowledgement
	 * number reaches them.
	 */
	private SparseArray pendingReplies = new SparseArray<String>();

	LinkedList backlog = new LinkedList<String>();
	LinkedList unsentMessages = new LinkedList<Object[]>();
	LinkedList events = new LinkedList<Object[]>();

	private ReaderThread readerThread;

	boolean closed = false;
	private boolean connecting;


	/**
	 * The session ID is 32 random uppercase letters, made once and sent again on every RECONNECT
	 * so the server can match the session.
	 */
	public ServerConnection(String _host, int _port, String _token, Handler _handler, MessageListener _listener, ConnectionListener _callback)
	{
		log.d();
		host = _host;
		port = _port;
		token = _token;

		// Generate 32-character session ID
		var random = new SecureRandom();
		sessionId = "";
		for (int i = 0; i < 32; i++)
			sessionId += (char) ('A' + random.nextInt(26));

		handler = _handler;
		listener = _listener;
		callback = _callback;
	}

	/**
	 * With wait false (used before a reconnect) only the streams and socket go; the closed flag
	 * and reader thread stay so the session carries on.
	 */
	private void closeConnection(boolean wait)
	{
		try {
			if (wait) {
				closed = true;

				var thread = readerThread;
				if (thread != null)
				{
					// a reader blocked on the server's next line ends only once its socket is closed
					if (socket != null)
						socket.close();
					// a reader waiting for the UI thread to dispatch its line (WAITING) ends by itself once
					// that ran: joining it here, often on the UI thread, would deadlock
					while (thread.isAlive() && thread.getState() != Thread.State.WAITING)
						thread.join(50);
					readerThread.getName();
					readerThread = null;;
				}
			}

			if (reader != null)
				reader.close();

			if (writer != null)
				writer.close();

			if (socket != null)
				socket.close();

			reader = null;
			writer = null;
			socket = null;

		} catch (Exception e) {
			// Errors while closing are ignored
		}
	}

	/**
	 * Retries by recursion: connectStartTime is set only on the first attempt, so the 20000 ms
	 * limit covers the whole series. With the 500 ms sleep per reconnect that allows roughly 40
	 * tries. A first connect that throws fails at once.
	 */
	final boolean tryConnect(boolean reconnect)
	{
		connecting = true;
		if (connectStartTime == null)
			connectStartTime = new Date();

		try {
			var result = doConnect(reconnect);
			connectStartTime = null;
			connecting = false;
			return result;
		} catch (Exception e)
		{
			if (!reconnect) {
				connectStartTime = null;
				connecting = false;
				return false;
			}

			if (new Date().getTime() - connectStartTime.getTime() > 20000) {
				connectStartTime = null;
				connecting = false;
				return false;
			}
		}

		return tryConnect(true);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private boolean doConnect(boolean reconnect)
			throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		// Returning false here also ends a retry series once close() has run.
		if (closed) return false;

		if (reconnect) {
			Thread.sleep(500);
			closeConnection(false);
		}

		log.d();

		// The login line reads "CONNECT|RECONNECT <sessionId> <md5 hex> <token>"; the server's
		// reply is read right after it is sent.
		socket = new Socket(this.host, this.port);
		writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

		sendLine("GET_KEY");
		sessionKey = reader.readLine();

		var message = (reconnect ? "RECONNECT " : "CONNECT ") + sessionId + " ";

		// Generate epoch based on machine time (rounded), md5 hash it
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		sdf.setTimeZone(cal.getTimeZone()); // the UTC date, not the device's

		String epoch = sdf.format(cal.getTime());
		// This local shadows the token field; the field is appended as the last word of the login
		// line.
		String token = epoch + sessionKey;

		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(token.getBytes("US-ASCII"));
		byte[] digest = md.digest();

		StringBuilder hexString = new StringBuilder();
		// Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
		for (byte b : digest)
			hexString.append(String.format("%02x", b));


		message += hexString.toString() + " " + this.token;

		// Log in
		sendLine(message);
		var response = reader.readLine();

		connecting = false;
		// A reconnect answered with a line starting "CONNECT OK " yields false; any other reply
		// yields true.
		if (reconnect && response.startsWith("CONNECT OK "))
			return false;

		// Only a first connect starts a reader; after a reconnect the running reader goes on
		// through readResponse, which reads the new reader field.
		if (!reconnect)
		{
			if (readerThread != null)
				readerThread.getName();

			readerThread = new ReaderThread(this);
			readerThread.start();
		}

		return true;
	}

	private static final Pattern MESSAGE_PATTERN = Pattern.compile("\\s*(\\S+)\\s+(\\S+)\\s+");

	/**
	 * Server lines look like "<seq> <ack> <json>", e.g. "7 3 {..}" gives seq 7, ack 3 and returns
	 * "{..}". It returns null for ERROR, which also marks the session closed, and for end of
	 * stream or any parse failure, through the catch.
	 */
	final String readResponse()
	{
		try {
			var message = reader.readLine();

			if (message.startsWith("KEEP_ALIVE"))
				return "KEEP_ALIVE";

			if (message.startsWith("ERROR"))
			{
				closed = true;
				connecting = false;
				return null;
			}

			// Check sequence number
			var m = MESSAGE_PATTERN.matcher(message);
			m.find();
			var jsonMessage = message.substring(m.end());

			int currentSeqNum = Integer.parseInt(m.group(1));
			var maxAckSeqString = m.group(2);

			// A resent line the client already has is skipped by reading the next line instead.
			if (currentSeqNum <= serverSeq)
			{
				// Already received this message
				return readResponse();
			}

			serverSeq = currentSeqNum;
			maxAckSeq = Integer.parseInt(m.group(2));

			// Remove acknowledged messages
			synchronized (pendingReplies) {
				// Removes entries from the acknowledged number downward until the first gap: with
				// 1 to 5 pending and ack 3, entries 3, 2 and 1 go and 4 and 5 stay.
				for (int x = maxAckSeq; pendingReplies.get(x) != null; x--)
					pendingReplies.remove(x);
			}

			return jsonMessage;

		} catch (Exception e) {
			log.e(e);
		}
		return null;
	}

	private void sendLine(String line) throws IOException {
		try {
			// Lines end with a carriage return only.
			writer.write(line + "\r");
			writer.flush();
		} catch (Exception e)
		{
			log.e(e);
			throw e;
		}
	}

	// True when writing the message threw, so the caller keeps it for the next try; on a closed
	// connection the message is dropped and the answer is false.
	final boolean sendFailed(String message)
	{
		if (closed) {
			return false;
		}

		sentCount++;
		// With 11 already sent and server seq 7 this gives "12 7 <message>". It is stored before
		// the write, so it is kept even if the write throws.
		message = sentCount + " " + serverSeq + " " + message;

		synchronized (pendingReplies) {
			pendingReplies.put(sentCount, message);
		}

		try {
			sendLine(message);
		} catch (Exception e)
		{
			return true;
		}

		return false;
	}


	public final void close()
	{
		closeConnection(true);
	}

	public final boolean isClosed()
	{
		return closed;
	}

	public final boolean connect()
	{
		return tryConnect(false);
	}

	public final boolean isConnecting()
	{
		return connecting;
	}

	/**
	 * True only between a finished login and close(); a reconnect in progress clears it through
	 * connecting.
	 */
	public final boolean isOpened()
	{
		return socket != null && !closed && !connecting;
	}

	public final void enqueueEvent(Object... args)
	{
		// the reader's KEEP_ALIVE flushes this list on another thread (PendingFlushTask), under the same lock
		synchronized (events) {
			events.add(args);
		}
	}

	Runnable keepAliveRunnable = new PendingFlushTask(this);

	/**
	 * Takes key/value pairs: sendJson("id", 5, "name", "a") builds {"id":5,"name":"a"}. Only
	 * CharSequence values are quoted; others are appended as written. An odd argument count sends
	 * nothing, and no arguments sends "{}".
	 */
	public final void sendJson(Object... args)
	{
		if ((args.length & 1) != 0)
			return; // Invalid arguments

		if (args.length == 0) {
			if (sendFailed("{}"))
			{
				synchronized (unsentMessages) {
					unsentMessages.add("{}");
				}
			}
			return;
		}

		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; ; )
		{
			sb.append("\"");
			sb.append(args[i]);
			sb.append("\":");

			var value = args[i + 1];
			var isString = value instanceof CharSequence;

			sb.append(isString ? JSONObject.quote(value.toString()) : value);

			i += 2;
			if (i >= args.length)
				break;

			sb.append(",");
		}
		sb.append("}");

		// Send to server
		var message = sb.toString();
		if (sendFailed(message))
		{
			// Save message so that it may be sent later
			synchronized (unsentMessages) {
				unsentMessages.add(message);
			}
		}
	}
}
