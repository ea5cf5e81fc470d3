package jp.brilavia.shogi24.watch;

import java.io.Closeable;
import java.io.IOException;

import org.json.JSONObject;

import jp.brilavia.shogi24.ProtocolClient;

/** Two protocol clients playing a game on the game-server stand-in, for the app to watch. */
public final class LiveGame implements Closeable {
	public final ProtocolClient black, white;
	public final String blackName, whiteName;
	public final int gid;
	private int moves;
	/** In handicap games white (the giver) moves first. */
	private final boolean whiteFirst;

	private LiveGame(ProtocolClient black, ProtocolClient white, JSONObject start) throws Exception {
		this.black = black;
		this.white = white;
		blackName = start.getString("blackName");
		whiteName = start.getString("whiteName");
		gid = start.getInt("gid");
		// A missing "handy" reads as "", and counts as a handicap game.
		whiteFirst = !"HIRATE".equals(start.optString("handy"));
	}

	/** Two guests of this strength log in; one waits in room F, the other challenges it; the game starts. */
	public static LiveGame start(String strength) throws Exception {
		return start(strength, "HIRATE");
	}

	/** As start(strength); with a handicap and equal strengths the player waiting in room F plays black. */
	public static LiveGame start(String strength, String handy) throws Exception {
		ProtocolClient a = new ProtocolClient("TOKYO"), b = new ProtocolClient("TOKYO");
		// The guest name comes from the login reply.
		String aName = a.loginGuest(strength).getJSONObject("user").getString("u");
		b.loginGuest(strength);
		return between(a, aName, b, handy);
	}

	/** Two logged-in clients: a (named aName) waits in room F, b challenges it; the game starts. */
	public static LiveGame between(ProtocolClient a, String aName, ProtocolClient b, String handy) throws Exception {
		a.send("cmd", "REGISTRATION", "room", "F", "wait", "W");
		// a must be registered before b can challenge it.
		a.await("REGISTRATION_RESULT", 5000);
		b.send("cmd", "CHALLENGE", "name", aName, "room", "F", "time", "15", "handy", handy);
		// a answers only after the challenge has reached it.
		a.await("CHALLENGED", 5000);
		a.send("cmd", "CHALLENGE_RESPONSE", "resp", true, "ngReason", "OK");
		JSONObject start = a.await("START_GAME", 5000);
		// Both sides wait for the start, so either may move next.
		b.await("START_GAME", 5000);
		// The server picks the colours; the pair is put in black, white order.
		return start.getString("blackName").equals(aName) ? new LiveGame(a, b, start) : new LiveGame(b, a, start);
	}

	/** The side to move plays "<from><to><PIECE>", e.g. "7776FU"; returns once the opponent has it. */
	public void move(String fromToPiece) throws Exception {
		// Moves count from 1.
		moves++;
		// Black makes the odd moves in an even game and the even moves in a handicap game: move 1
		// is black's in HIRATE, white's otherwise. A move is sent as "1,+7776FU,1,899", its time
		// being 900 minus the move number.
		boolean blackMoves = moves % 2 == (whiteFirst ? 0 : 1);
		(blackMoves ? black : white).send("cmd", "MOVE", "move", moves + "," + (blackMoves ? "+" : "-") + fromToPiece + ",1," + (900 - moves));
		// relayed before anything the other player sends next (the two sockets do not keep order)
		(blackMoves ? white : black).await("MOVED", 5000);
	}

	/** The player to move resigns. */
	public void resign() throws Exception {
		(moves % 2 == (whiteFirst ? 1 : 0) ? black : white).send("cmd", "LOSE", "reason", "RESIGN", "time", 1);
	}

	@Override
	public void close() throws IOException {
		// Both clients are closed, black first.
		black.close();
		white.close();
	}
}
