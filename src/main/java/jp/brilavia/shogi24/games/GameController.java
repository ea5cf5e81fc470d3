/*
 * Runs one shogi game, either a replay or a live game, over a KifuRecord built from the fragment
 * arguments. Received moves enter through receiveMove or receiveUnchecked, and the user's moves go
 * through tryAutoMove, requestMove, an optional PendingMove confirmation and sendMove; both paths
 * update the record, restart a countdown on the view, flip firstToMove and play a sound. After a
 * move, checkSennichite and the repetition and check tests may end the game: they send commands
 * through Lanrinia24App and record the result with endGame, which pauses play and notifies the
 * fragment. The seek methods move the record's index with undo and redo, then refresh the view and
 * timers.
 */
package jp.brilavia.shogi24.games;

import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.core.view.accessibility.d_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lanrinia.MatchPanel;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.GameFragment;
import app.net.JsonFetchTask;
import app.render.Board;
import app.render.KifuRecord;
import app.render.PieceType;
import app.render.SoundPlayer;
import app.render.TimedMove;

import org.json.JSONObject;

/**
 * Controls a single game.
 */
public final class GameController {
	private static final d_2 log = new d_2(GameController.class);

	/**
	 * Record of moves and position; move handling and the seek methods all change its board and
	 * index.
	 */
	KifuRecord game;
	/**
	 * Whether the user plays first (black). Only setUser sets it, and only while playing; it
	 * decides whose clock and result colour count as the user's.
	 */
	boolean playerIsFirst;
	/**
	 * Side to move, where true means first. It flips once per move applied or sent, so every move
	 * must pass through applyMove or sendMove exactly once to keep it in step.
	 */
	private boolean firstToMove;
	private boolean isReplay;
	private boolean playing;
	/**
	 * Latched by pause: the first pause while playing sets it true, and no later call clears it.
	 */
	private boolean suspendedWhilePlaying;
	/** The end of this game has been counted (finishGame or onGameEnd); it is not counted twice. */
	private boolean ended;

	GameView view;
	private GameFragment fragment;
	private MatchPanel user;
	private SoundPlayer sounds;
	private int pieceSoundId;
	private int endGameSoundId;
	/**
	 * When true, requestMove stores the move in pendingMove and asks the fragment for confirmation
	 * instead of sending it.
	 */
	private boolean moveConfirm;
	private PendingMove pendingMove;

	/**
	 * Replay mode builds the record from the "game" JSON string. Play mode builds it from
	 * "START_GAME", and takes the nested "game" object when "isRestart" is set.
	 */
	public GameController(GameFragment fragment, GameView view, Bundle arguments, boolean isReplay) {
		this.fragment = fragment;
		this.view = view;
		this.isReplay = isReplay;
		playerIsFirst = false;
		suspendedWhilePlaying = false;
		MatchPanel user = (MatchPanel) arguments.getSerializable("user");
		this.user = user;
		view.setGameController(this);

		if (isReplay) {
			/*
			 * This is a replay game
			 */
			playing = false;
			String kifuString = null;
			boolean isReplayingOnline;
			JSONObject object;

			// Failures here and in the parse below are ignored, so KifuRecord can receive a null
			// object.
			try {
				playing = arguments.getBoolean("playing", false);
				kifuString = arguments.getString("game");
			} catch (Exception e) {
				// Do nothing
			}
			object = null;
			// A "replayDgid" argument marks an online replay, which starts at move 0. Other
			// replays store the gid under "WtGi" and request watcher names.
			isReplayingOnline = arguments.getString("replayDgid") != null;

			try {
				object = new JSONObject(kifuString);
			} catch (Exception e) {
				// Do nothing
			}
			this.game = new KifuRecord(object, user);
			if (isReplayingOnline) {
				seekTo(0);
			} else {
				Lanrinia24App app = Lanrinia24App.getInstance();
				app.putIntPref("WtGi", game.getGid());
				requestWatchNames(game);
			}

			view.setGameState(game, isReplayingOnline);
			// setUser returns at once unless "playing" was true in the arguments, so a plain
			// replay keeps playerIsFirst false.
			setUser(user);
		} else {
			/*
			 * This is a playing game
			 */
			this.playing = true;
			boolean isRestart = arguments.getBoolean("isRestart");
			JSONObject object = null;

			try {
				object = new JSONObject(arguments.getString("START_GAME"));
			} catch (Exception e) {
				log.getClass();
				d_2.e(e);
			}
			// Dereferences user, so a missing "user" argument fails here with a
			// NullPointerException.
			user.getClass();
			log.getClass();
			if (isRestart) {
				// If object is null, getJSONObject throws; the catch swallows it and leaves game
				// null.
				JSONObject game = null;

				try {
					game = object.getJSONObject("game");
				} catch (Exception e) {
					// Do nothing
				}
				this.game = new KifuRecord(game, user, true);
				Lanrinia24App.getInstance().getGameManager().reset();
			} else {
				this.game = new KifuRecord(object, user, false);
			}
			view.setPlayGame(game);
			requestWatchNames(game);
			setUser(user);
			// Runs after setUser has set playerIsFirst, so the board is flipped only for a user
			// playing second.
			if (!this.playerIsFirst) {
				view.flipBoard();
			}
		}
	}

	/**
	 * True only for a draw-type result code before the first comma; input without a comma is never
	 * a draw.
	 */
	public static boolean isDrawResult(String param) {
		boolean status = false;
		// For example "SENNICHI_TE,x" gives true, "WHITE_LOSE,x" gives false, and "DRAW" with no
		// comma gives false.
		int endIndex = param.indexOf(",");
		if (endIndex == -1) {
			return status;
		}
		String resultCode = param.substring(0, endIndex);
		if (resultCode.equals("NYUGYOKU")) {
			status = true;
		} else if (resultCode.equals("SENNICHI_TE")) {
			status = true;
		} else if (resultCode.equals("DRAW")) {
			status = true;
		}
		return status;
	}

	/**
	 * Adds the move to the record, restarts the countdown of the side that just moved (firstToMove
	 * has not flipped yet), then hands over the turn.
	 */
	private synchronized void applyMove(String move) {
		game.addSfenMove(move);
		// the fourth comma-separated field of the move holds the time value for the count down
		Matcher matcher = Pattern.compile("[0-9]+,.[0-9]+[A-Z]+,[0-9]+,([0-9]+)").matcher(move);
		// For example "12,+7776FU,5,300" matches with group 300; a move that does not match sets
		// the countdown to 0.
		view.updateCountDown(matcher.find() ? Integer.parseInt(matcher.group(1)) : 0, firstToMove);
		maybePrompt();
		firstToMove = !firstToMove;
		SoundPlayer.playSound(sounds, pieceSoundId);
	}

	protected static void requestWatchNames(KifuRecord game) {
		log.getClass();
		Lanrinia24App.getInstance().sendCommand("cmd", "REQ_WATCH_NAMES", "gid", game.getGid(), "req", Boolean.TRUE);
	}

	/**
	 * In every call here, the colour passed is the winning side ("B" or "W") or "D" for a draw,
	 * together with a reason code.
	 */
	final void endGame(int timeLeft, String resultColor, String resultReason) {
		pause();
		game.setResult(resultColor, resultReason);
		fragment.onResultReceived(timeLeft);
	}

	/**
	 * Notifies the app when a guest's game with a negative gid reaches move 30.
	 */
	private void maybePrompt() {
		boolean isGuest = !isReplay && game.getGid() < 0 && Lanrinia24App.getInstance().isGuest();
		// Only the move that brings the index to exactly 30 is counted.
		if (!isGuest || game.getMoveIndex() != 30) {
			return;
		}
		log.getClass();
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.incrementGuestCount();
	}

	/**
	 * 千日手の判定結果があれば、ここで処理する。
	 * @return 処理した場合true
	 */
	private boolean checkSennichite() {
		int sennichi = game.checkRepetition();
		if (sennichi == 0) {
			return false;
		}
		// A result of 1 or -1 names the losing side; matching the player's own code means the player
		// loses.
		int losingCode = playerIsFirst ? 1 : -1;
		@StringRes
		int messageId;
		// For example, a black player with a result of 1 loses: outside replays this sends LOSE
		// with reason FOUL and records "W" as the winner.
		if (sennichi == losingCode) {
			log.getClass();
			if (!isReplay) {
				Lanrinia24App app = Lanrinia24App.getInstance();
				int time = view.getElapsedSeconds(playerIsFirst);
				app.sendCommand("cmd", "LOSE", "reason", "FOUL", "time", time);
				endGame(0, playerIsFirst ? "W" : "B", "F");
			}
			messageId = R.string.ChatYouLoseCheckSennichite;
		} else {
			log.getClass();
			// Any other non-zero result means the opponent made the foul. forceResign does nothing
			// in replays, but the chat messages are still added.
			forceResign("YOUR_HANSOKU");
			messageId = R.string.ChatYouWinCheckSennichite;
		}

		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.addSystemMessage(fragment.getText(R.string.CheckSennichiteStands));
			fragment.flushMessages();
			fragment.addChatMessage(fragment.getText(messageId));
		}

		String[] v = Lanrinia24App.SERVER_NAMES;
		Integer.toString(game.getGid());
		System.currentTimeMillis();
		// True tells receiveMove and sendMove to skip their draw and check tests.
		return true;
	}

	public final void seekToLast() {
		seekBy(game.moveCount() - game.getMoveIndex());
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.refreshTimers();
		}
	}

	/**
	 * Resets the board only; firstToMove, playing and the clocks are left as they are.
	 */
	public final void discardGame() {
		game.setupInitialPosition();
		view.clearBoardSelection();
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.refreshTimers();
		}
	}

	public final void seekTo(int index) {
		// An index past the end is clamped to the move count, and seekBy clamps negative indexes
		// to 0. For example, seekTo(100) on a 40-move record at index 10 seeks by 30.
		int boundary = Math.min(index, game.moveCount());
		seekBy(boundary - game.getMoveIndex());
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.refreshTimers();
		}
	}

	public final boolean isSuspended() {
		return suspendedWhilePlaying;
	}

	public final boolean isPlayerFirst() {
		return playerIsFirst;
	}

	public final boolean isMyTurn() {
		log.getClass();
		// The XOR is true when the flags differ, so its negation is true when the side to move is
		// the user's side.
		return !(playerIsFirst ^ firstToMove);
	}

	public final boolean isPlaying() {
		return playing;
	}

	/**
	 * 受信した指し手を処理する。
	 */
	public final synchronized void receiveMove(String move) {
		// The mover's side is saved before applyMove flips firstToMove, so the check test below is
		// made for the side that just moved.
		boolean firstToMoveBefore = firstToMove;
		applyMove(move);
		if (checkSennichite()) {
			return;
		}
		// Reached only when checkSennichite found no foul. Outside replays, a repetition sends
		// FORCE_DRAW with reason SENNICHI_TE.
		if (game.isRepetition()) {
			if (!isReplay) {
				Lanrinia24App.getInstance().sendCommand("cmd", "FORCE_DRAW", "reason", "SENNICHI_TE");
			}
			GameFragment fragment = this.fragment;
			if (fragment != null) {
				fragment.showForcedDraw();
			}
		} else if (game.isKingInCheck(firstToMoveBefore)) {
			// 反則負け
			forceResign("YOUR_OTEHOCHI");
			GameFragment fragment = this.fragment;
			if (fragment != null) {
				fragment.addSystemMessage(fragment.getFormattedText(R.string.CheckNeglected, game.firstCheckingPieceName(firstToMoveBefore), game.getKingSquareName(firstToMoveBefore)));
				fragment.flushMessages();
				fragment.addChatMessage(fragment.getText(R.string.ChatYouWinNeglectedCheck));
			}
			String[] v = Lanrinia24App.SERVER_NAMES;
			Integer.toString(game.getGid());
			System.currentTimeMillis();
		} else {
			boolean sfenMode = false;
			// sfenMode is always false here, so the second argument reduces to !isReplay.
			view.setCountDownSelected(firstToMove, !isReplay && !sfenMode);
		}
	}

	/**
	 * Same as receiveMove, but none of the repetition or check tests run.
	 */
	public final synchronized void receiveUnchecked(String move) {
		applyMove(move);
		view.setCountDownSelected(firstToMove, !isReplay);
	}

	/**
	 * Requests the move when no promotion choice is needed.
	 *
	 * @param startIndices the starting coordinates, or the stand index for a drop
	 * @param endIndices the ending coordinates
	 * @return true if the user has to choose whether to promote
	 */
	public final boolean tryAutoMove(int[] startIndices, int[] endIndices) {
		// A drop never promotes, so it is requested at once with the hand piece at that stand
		// index.
		if (startIndices.length == 1) { // From stand
			// Squares are numbered (y - 1) * 9 + (x - 1) from 1-based [x, y] pairs; for example
			// [7, 6] gives 5 * 9 + 6 = 51.
			int index = (endIndices[1] - 1) * 9 + (endIndices[0] - 1);
			requestMove(-1, index, game.handPieceTypeAt(startIndices[0], firstToMove));
			return false;
		}
		int startIndex = (startIndices[1] - 1) * 9 + (startIndices[0] - 1);
		int endIndex = (endIndices[1] - 1) * 9 + (endIndices[0] - 1);
		PieceType kind = game.pieceTypeAt(startIndex);
		PieceType[] unpromotable = Board.PROMOTED_TYPES;
		// A piece equal to any of the first six entries of Board.PROMOTED_TYPES moves unchanged.
		for (int i = 0; i < 6; i++) {
			if (unpromotable[i] == kind) {
				requestMove(startIndex, endIndex, kind);
				return false;
			}
		}
		// First may promote only when the move starts or ends in rows 1 to 3, and second only in
		// rows 7 to 9. For example, first moving from row 5 to row 4 is sent as is.
		if (firstToMove) {
			// Starting and ending rows are both beyond the third
			if (endIndices[1] > 3 && startIndices[1] > 3) {
				requestMove(startIndex, endIndex, kind);
				return false;
			}
		} else if (endIndices[1] <= 6 && startIndices[1] <= 6) {
			requestMove(startIndex, endIndex, kind);
			return false;
		}
		// These cases promote without asking: KE ending in rows 1 or 2 for first (8 or 9 for
		// second), and FU or KY ending in row 1 for first (9 for second).
		if (kind == PieceType.KE && (firstToMove && endIndices[1] < 3 || !firstToMove && endIndices[1] > 7)) {
			requestMove(startIndex, endIndex, PieceType.NK);
			return false;
		}
		if (kind == PieceType.FU && (firstToMove && endIndices[1] == 1 || !firstToMove && endIndices[1] == 9)) {
			requestMove(startIndex, endIndex, PieceType.TO);
			return false;
		}
		if (kind == PieceType.KY && (firstToMove && endIndices[1] == 1 || !firstToMove && endIndices[1] == 9)) {
			requestMove(startIndex, endIndex, PieceType.NY);
			return false;
		}
		// Any other piece except KI and OU returns true so the user can choose; KI and OU move
		// unchanged.
		if (kind != PieceType.KI && kind != PieceType.OU) {
			return true;
		}
		requestMove(startIndex, endIndex, kind);
		return false;
	}

	public final void resign() {
		if (isReplay) {
			return;
		}
		Lanrinia24App app = Lanrinia24App.getInstance();
		String resignReason = "RESIGN";
		int time = view.getElapsedSeconds(playerIsFirst);
		app.sendCommand("cmd", "LOSE", "reason", resignReason, "time", time);
		// Records the opponent as winner. The reason code is empty when the user resigns on their
		// own turn and "F" otherwise.
		endGame(time, playerIsFirst ? "W" : "B", isMyTurn() ? "" : "F");
	}

	public final void refreshBoard() {
		view.refreshMoveHighlight();
	}

	public final void setUser(MatchPanel user) {
		if (!playing) {
			return;
		}
		// The user's side is found by matching the user's name against the black player's name.
		playerIsFirst = user.getName().equals(game.getBlackName());
		firstToMove = this.game.isBlackToMove();
		// The second argument is true only outside replays and only when it is the user's turn.
		view.setCountDownSelected(firstToMove, !isReplay && playerIsFirst == firstToMove);
		loadSettings();
	}

	public final void suspend() {
		if (isReplay) {
			return;
		}
		Lanrinia24App app = Lanrinia24App.getInstance();
		// Sends the user's elapsed time before pausing locally.
		app.sendCommand("cmd", "SUSPEND", "reason", "BUTTON", "time", view.getElapsedSeconds(playerIsFirst));
		pause();
	}

	/**
	 * Called from the timer when its time has run out.
	 */
	public final void onTimeout(boolean first) {
		if (isReplay) {
			return;
		}
		// The opponent's clock running out is ignored here.
		if (playerIsFirst != first) {
			return;
		}
		Lanrinia24App.getInstance().sendCommand("cmd", "LOSE", "reason", "TIMEOUT", "time", view.getElapsedSeconds(playerIsFirst));
		// The result is recorded on the UI thread through TimeoutRunnable.
		fragment.getActivity().runOnUiThread(new TimeoutRunnable(this));
	}

	public final void refreshMenu() {
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.refreshMenu();
		}
	}

	/**
	 * Loads the user settings for audio and piece movement confirmation.
	 */
	public final void loadSettings() {
		Lanrinia24App app = Lanrinia24App.getInstance();
		boolean soundOn = app.getBoolPref("AdPl");
		// Each call reloads the sound ids while "AdPl" is on. When it is off, sounds becomes null
		// and the ids keep their last values.
		if (soundOn) {
			sounds = SoundPlayer.fromSettings();
			pieceSoundId = sounds.load(app, R.raw.piece, 1);
			endGameSoundId = sounds.load(app, R.raw.end_game, 1);
		} else {
			sounds = null;
		}
		view.setCountAudible(soundOn);
		moveConfirm = Lanrinia24App.getInstance().getBoolPref("MvCf");
		// Each call creates a fresh PendingMove, so a stored but unconfirmed move is dropped when
		// settings reload.
		if (moveConfirm) {
			pendingMove = new PendingMove(this);
		} else {
			pendingMove = null;
		}
	}

	public final void showMessage(String message) {
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.addChatMessage(message);
		}
	}

	public final void enableSelection() {
		view.setSelect(true);
		view.clearStandSelections();
		view.invalidate();
	}

	public final void release() {
		view.stopCountDowns();
		// Any later method that uses view will then throw a NullPointerException.
		view = null;
	}

	public final void cancelDraw() {
		if (isReplay) {
			return;
		}
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.sendCommand("cmd", "DRAW_CANCEL");
	}

	public final void offerDraw() {
		log.getClass();
		d_2.d();
		Lanrinia24App app = Lanrinia24App.getInstance();
		// Unlike the other draw calls, this one has no replay check; in a replay, getOpponentName
		// returns null.
		app.sendCommand("cmd", "DRAW", "name", getOpponentName(), "gid", game.getGid());
	}

	public final void respondDraw(boolean accepted) {
		if (this.isReplay) {
			return;
		}
		if (accepted && !isReplay) {
			// An accepted draw is recorded locally as "D" before DRAW_RESPONSE is sent; a refusal
			// sends reason DENIAL.
			endGame(0, "D", "");
		}
		log.getClass();
		d_2.d();
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.sendCommand("cmd", "DRAW_RESPONSE", "resp", accepted, "ngReason", accepted ? "OK" : "DENIAL");
	}

	public final void finishGame() {
		ended = true;
		Lanrinia24App app = Lanrinia24App.getInstance();
		// Daily bit 2 is also the counter onGameEnd uses for draws.
		app.incrementDailyBit(2);
		int gid = game.getGid();
		if (gid > 0) {
			app.incrementGuestCount();
		}
	}

	public final boolean isEnded() {
		return ended;
	}

	public final void pause() {
		if (!suspendedWhilePlaying) {
			// Keeps recording that play was live even if pause is called again after play has
			// stopped.
			suspendedWhilePlaying = playing;
		}
		playing = false;
		view.resetBoardState();
		SoundPlayer.playSound(sounds, endGameSoundId);
	}

	public final void receiveEnd(String result) {
		// The result is parsed into the record before pausing.
		game.parseResult(result);
		pause();
	}

	/**
	 * Handles the result at the end of a game.
	 *
	 * @param endResult the result received
	 * @return true if the opponent lost
	 */
	public final boolean onGameEnd(String endResult) {
		pause();
		ended = true;
		boolean won = false;
		// The user won when the code before the first comma names the opponent's loss. For
		// example, "WHITE_LOSE,x" with a black player returns true and adds to daily bit 0; a draw
		// adds to bit 2, and a loss adds to bit 1.
		int comma = endResult.indexOf(",");
		if (comma != -1) {
			log.getClass();
			String subject = endResult.substring(0, comma);
			won = subject.equals(playerIsFirst ? "WHITE_LOSE" : "BLACK_LOSE");
		}
		Lanrinia24App app = Lanrinia24App.getInstance();
		boolean isDraw = isDrawResult(endResult);
		if (isDraw) {
			app.incrementDailyBit(2);
		} else {
			app.incrementDailyBit(won ? 0 : 1);
		}
		int gid = game.getGid();
		if (gid > 0) {
			app.incrementGuestCount();
		}
		return won;
	}

	public final void confirmPendingMove() {
		// Requires moveConfirm to be on, because pendingMove is null otherwise and this call
		// throws.
		PendingMove.execute(pendingMove);
		view.clearSelection();
	}

	public final void sendMove(int startIndex, int endIndex, PieceType kind) {
		// time is read from the side to move's clock before firstToMove flips below.
		int time = view.getTimeLeft(firstToMove);
		int elapsed = view.getElapsedSeconds(playerIsFirst);
		// The player's own elapsed time is stored with the move; the side to move's count goes
		// into the command.
		TimedMove move = new TimedMove(startIndex, endIndex, kind, game, elapsed);
		game.addMove(move);
		// moveCount is read after addMove. For example, a 12th move with 5 seconds elapsed and 300
		// left gives "12,<encoded>,5,300".
		String moveCommand = String.format("%d,%s,%d,%d", game.moveCount(), move.encode(), elapsed, time);
		Lanrinia24App app = Lanrinia24App.getInstance();
		view.updateCountDown(time, firstToMove);
		maybePrompt();
		firstToMove = !firstToMove;
		view.setCountDownSelected(firstToMove, false);
		SoundPlayer.playSound(sounds, pieceSoundId);

		// MOVE is sent in every branch, but checkSennichite may already have sent LOSE or
		// FORCE_RESIGN before it. A repetition draw batches MOVE with FORCE_DRAW in a single
		// sendCommands call.
		if (checkSennichite()) {
			app.sendCommand("cmd", "MOVE", "move", moveCommand);
		} else if (game.isRepetition()) {
			app.sendCommands(new Object[]{"cmd", "MOVE", "move", moveCommand}, new Object[]{"cmd", "FORCE_DRAW", "reason", "SENNICHI_TE"});
			fragment.showForcedDraw();
		} else {
			app.sendCommand("cmd", "MOVE", "move", moveCommand);
		}
	}

	public final void requestMove(int startIndex, int endIndex, PieceType kind) {
		// With confirmation on, the move waits in pendingMove until confirmPendingMove is called;
		// otherwise it is sent at once.
		if (moveConfirm) {
			PendingMove.store(pendingMove, startIndex, endIndex, kind);
			fragment.showMoveConfirm();
		} else {
			sendMove(startIndex, endIndex, kind);
		}
	}

	/**
	 * Ends the game as a forced resignation of the opponent for the specified
	 * reason. If the game is a replay game, this does nothing.
	 *
	 * @param reason
	 */
	public final void forceResign(String reason) {
		if (isReplay) {
			return;
		}
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.sendCommand("cmd", "FORCE_RESIGN", "reason", reason);
		// Records the user's colour as winner, then fetches the force_log_url string filled with
		// the user's name and the position as SFEN.
		endGame(0, playerIsFirst ? "B" : "W", "F");
		JsonFetchTask fetcher = new JsonFetchTask(null);
		fetcher.execute(new Object[]{fragment.getActivity().getString(R.string.force_log_url, getMyName(), game.toSfen())});
	}

	public final KifuRecord getGame() {
		return game;
	}

	public final int getCurrentIndex() {
		return game.getMoveIndex();
	}

	/**
	 * Tries the move for the side to move and returns the board's result code. Squares use the
	 * same numbering as tryAutoMove, with -1 as the start square for drops.
	 */
	public final int scoreMove(int[] from, int[] to) {
		int endCoord = (to[1] - 1) * 9 + (to[0] - 1);
		Board game = this.game;
		boolean forBlack = firstToMove;
		int hansoku = 0;
		if (from.length == 1) { // From stand
			PieceType kind = game.handPieceTypeAt(from[0], forBlack);
			hansoku = game.tryMove(-1, endCoord, kind, forBlack);
		} else { // On board
			int start = (from[1] - 1) * 9 + (from[0] - 1);
			PieceType kind = game.pieceTypeAt(start);
			hansoku = game.tryMove(start, endCoord, kind, forBlack);
		}
		return hansoku;
	}

	public final String getOpponentName() {
		game.getBlackName();
		game.getWhiteName();

		log.getClass();
		// Null in replays; otherwise the name of the side the user is not playing. getMyName below
		// returns the other side.
		if (isReplay) {
			return null;
		} else {
			if (playerIsFirst) {
				return game.getWhiteName();
			} else {
				return game.getBlackName();
			}
		}
	}

	public final String getMyName() {
		if (isReplay) {
			return null;
		} else {
			if (playerIsFirst) {
				return game.getBlackName();
			} else {
				return game.getWhiteName();
			}
		}
	}

	public final MatchPanel getUser() {
		return user;
	}

	/**
	 * Steps one move at a time with undo or redo, clamping the target to 0..moveCount. For
	 * example, at index 5 of 20, seekBy(-8) becomes five undos and seekBy(30) becomes fifteen
	 * redos.
	 */
	public final void seekBy(int offset) {
		if (offset == 0) {
			return;
		}
		int currentMoveSequenceNumber = game.getMoveIndex();
		int maxMove = game.moveCount();
		if (currentMoveSequenceNumber + offset < 0) {
			// Returns without refreshing the view when the index is already at the limit being
			// sought.
			if (currentMoveSequenceNumber <= 0) {
				return;
			}
			offset = -currentMoveSequenceNumber;
		} else {
			if (currentMoveSequenceNumber + offset > maxMove) {
				if (maxMove <= currentMoveSequenceNumber) {
					return;
				}
				offset = maxMove - currentMoveSequenceNumber;
			}
		}
		if (offset < 0) {
			int start = Math.max(0 + currentMoveSequenceNumber + offset, 0);
			// After clamping, offset is non-zero, so the do-while always takes at least one step.
			do {
				game.undoLastMove();
				--currentMoveSequenceNumber;
			} while (start < currentMoveSequenceNumber);
		} else {
			int start = Math.min(0 + currentMoveSequenceNumber + offset, game.moveCount());
			do {
				game.redoMove();
				++currentMoveSequenceNumber;
			} while (currentMoveSequenceNumber < start);
		}
		view.refreshBoard();
	}

	public final void seekByAndRefresh(int offset) {
		seekBy(offset);
		GameFragment fragment = this.fragment;
		if (fragment != null) {
			fragment.refreshTimers();
			fragment.refreshMenu();
		}
	}
}
