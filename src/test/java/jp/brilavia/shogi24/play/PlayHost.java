package jp.brilavia.shogi24.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONObject;

import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.PlayPageActivity;
import jp.brilavia.shogi24.fragments.PlayPageFragment;
import jp.brilavia.shogi24.games.GameView;
import jp.brilavia.shogi24.lobby.Lobby;

/** Gets a test into a game as a user does: a guest in the lobby challenges a waiting opponent who accepts. */
final class PlayHost {
	final MainActivity main;
	final PlayPageActivity play;
	final ProtocolClient opponent;
	final String opponentName;
	final JSONObject start;
	/** The lobby and the play page, for their lifecycle (the play page covers the lobby, as on a device). */
	final org.robolectric.android.controller.ActivityController<MainActivity> mainController;
	final org.robolectric.android.controller.ActivityController<PlayPageActivity> playController;
	/** The stand-ins of this test (their store holds the finished games). */
	stubs.StandIns standIns;
	/** The intents the app starts, as the system hands them over. */
	ExtrasSnapshot monitor;

	private PlayHost(org.robolectric.android.controller.ActivityController<MainActivity> main,
			org.robolectric.android.controller.ActivityController<PlayPageActivity> play, ProtocolClient opponent, String opponentName, JSONObject start) {
		this.mainController = main;
		this.playController = play;
		this.main = main.get();
		this.play = play.get();
		this.opponent = opponent;
		this.opponentName = opponentName;
		this.start = start;
	}

	/** The app (guest, strength index) challenges a guest waiting in room F; the opponent accepts. */
	static PlayHost startGame(int strength, String room) throws Exception {
		stubs.StandIns standIns = TestHost.startStandIns();
		ProtocolClient other = new ProtocolClient("TOKYO");
		String name = other.loginGuest("4D").getJSONObject("user").getString("u");
		// The opponent must be registered as waiting before the app challenges him, or the
		// challenge finds nobody.
		other.send("cmd", "REGISTRATION", "room", room, "wait", "W");
		other.await("REGISTRATION_RESULT", 5000);

		ExtrasSnapshot monitor = new ExtrasSnapshot();
		// Added before the app logs in, so the play page's intent is caught when the app starts
		// it.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
		org.robolectric.android.controller.ActivityController<MainActivity> mainController = TestHost.loginAsGuestKeepingController(strength);
		MainActivity main = mainController.get();
		Lobby.challenge(main, name);
		other.await("CHALLENGED", 10000);
		other.send("cmd", "CHALLENGE_RESPONSE", "resp", true);
		JSONObject start = other.await("START_GAME", 10000);
		// Waits until the app has asked for the play page, so the monitor's snapshot holds its
		// intent.
		TestHost.waitFor("the play page asked for", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
		return openPlayPage(mainController, other, name, start, standIns, monitor);
	}

	/** Starts the play page the app asked for (its intent in the monitor) over the main screen, as the system would. */
	private static PlayHost openPlayPage(org.robolectric.android.controller.ActivityController<MainActivity> mainController,
			ProtocolClient opponent, String opponentName, JSONObject start, stubs.StandIns standIns, ExtrasSnapshot monitor) {
		org.robolectric.android.controller.ActivityController<PlayPageActivity> play = org.robolectric.Robolectric.buildActivity(PlayPageActivity.class, monitor.snapshot).setup();
		// The main screen is paused and stopped only after the play page is set up, the order in
		// which a device covers the lobby.
		mainController.pause().stop();
		TestHost.pump(300);
		PlayHost h = new PlayHost(mainController, play, opponent, opponentName, start);
		h.standIns = standIns;
		h.monitor = monitor;
		return h;
	}

	/**
	 * Keeps what the system would hand the started activity: a parcelled copy of the intent made at
	 * startActivity. Robolectric keeps the app's own objects, and StartGameResponseHandler sets the
	 * lounge on the MatchStatus it passed just after the call.
	 */
	static final class ExtrasSnapshot extends android.app.Instrumentation.ActivityMonitor {
		volatile android.content.Intent snapshot;

		@Override
		public android.app.Instrumentation.ActivityResult onStartActivity(android.content.Intent intent) {
			android.os.Parcel parcel = android.os.Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// Rewinds to the start so the copy is read from what was just written.
			parcel.setDataPosition(0);
			snapshot = android.content.Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			// Returning null lets the start go on as usual; only the copy is kept.
			return null;
		}
	}

	/**
	 * A rule that prints a failure at once and then lets the app's network thread go: it waits in
	 * ResponseWaiter until a play page starts, and the app's teardown joins it.
	 */
	static org.junit.rules.TestRule releaseWaiterAfter() {
		return new org.junit.rules.TestWatcher() {
			@Override
			protected void failed(Throwable e, org.junit.runner.Description d) {
				e.printStackTrace();
			}

			@Override
			protected void finished(org.junit.runner.Description d) {
				jp.brilavia.shogi24.Lanrinia24App.getInstance().notifyWaiter();
				// a resume wait's timers (java.util.Timer) outlive the test and would act on the next test's app
				jp.brilavia.shogi24.Lanrinia24App.getInstance().getGameManager().stopAllTimers();
			}
		};
	}

	/** The play page has finished (closed by the app): it goes away and the lobby comes back, as on a device. */
	void backToLobby() {
		TestHost.waitFor("the play page to close", 10000, play::isFinishing);
		// The finishing play page pauses first and the lobby comes back before the play page is
		// stopped and destroyed, as on a device.
		playController.pause();
		mainController.restart().resume();
		playController.stop().destroy();
		TestHost.pump(300);
	}

	/**
	 * Back in the lobby during the resume wait: the user taps the opponent of the suspended game and
	 * confirms the time-control dialog; the server offers him the resume, he accepts, and the app opens
	 * the resumed game. Returns the host of the new play page.
	 */
	PlayHost resumeFromLobby() throws Exception {
		// Cleared so the wait below sees only the intent of the resumed game.
		monitor.snapshot = null;
		Lobby.challenge(main, opponentName);
		if (!opponent.await("CHALLENGED", 10000).getBoolean("resume"))
			throw new AssertionError("the challenge does not resume the suspended game");
		opponent.send("cmd", "CHALLENGE_RESPONSE", "resp", true);
		opponent.await("RESTART_GAME", 10000);
		TestHost.waitFor("the resumed play page asked for", 10000, () -> monitor.snapshot != null);
		return openPlayPage(mainController, opponent, opponentName, start, standIns, monitor);
	}

	PlayPageFragment page() {
		return (PlayPageFragment) play.getSupportFragmentManager().findFragmentById(jp.brilavia.shogi24.R.id.game_view_fragment);
	}

	GameView board() {
		return play.findViewById(jp.brilavia.shogi24.R.id.game_view);
	}

	boolean appIsBlack() {
		return page().getController().isPlayerFirst();
	}

	/** A square as black sees it, turned for the app's side: (7,7) is the app's own 7th-file pawn. */
	int[] mine(int col, int row) {
		// When the app plays white, the square is mirrored: (7,7) becomes (3,3).
		return appIsBlack() ? new int[] { col, row } : new int[] { 10 - col, 10 - row };
	}

	/**
	 * A move written as if the app played black ("+7776FU" the app's, "-3334FU" the opponent's,
	 * "+0055FU" a drop), turned for the side the app plays.
	 */
	String turned(String move) {
		if (appIsBlack())
			return move;
		// Each square digit d becomes 10 - d, and 0 (a drop) stays 0. For example, "+7776FU"
		// becomes "-3334FU" and "+0055FU" becomes "-0055FU".
		StringBuilder sb = new StringBuilder(move.charAt(0) == '+' ? "-" : "+");
		for (int i = 1; i <= 4; i++)
			sb.append(move.charAt(i) == '0' ? '0' : (char) ('0' + 10 - (move.charAt(i) - '0')));
		return sb.append(move.substring(5)).toString();
	}

	/** The opponent plays a move (written as if the app played black) and the app applies it. */
	void opponentMoves(String move) throws Exception {
		int before = page().getController().getGame().moveCount();
		// The move is numbered one past the moves the app already holds; the wait below checks
		// that the count grew by exactly one.
		opponent.send("cmd", "MOVE", "move", (before + 1) + "," + turned(move) + ",1,59");
		TestHost.waitFor("the opponent's move on the app's board", 10000,
				() -> page().getController().getGame().moveCount() == before + 1);
	}

	/** A move each, then the opponent leaves (BYE): the game is suspended and the page asks whether to wait for him. */
	void opponentLeavesAfterAMoveEach() throws Exception {
		if (!appIsBlack())
			opponentMoves("-8384FU");
		move(mine(7, 7), mine(7, 6));
		movedToOpponent();
		opponentMoves("-3334FU");
		opponent.send("cmd", "BYE");
		dialog("ResumeTimerDialogFragment");
	}

	/** The app's move as the opponent receives it. */
	String movedToOpponent() throws Exception {
		// Lets the app send its move before waiting for the opponent to receive it.
		TestHost.pump(100);
		return opponent.await("MOVED", 10000).getString("move");
	}

	/** The app's user moves a piece: taps it, taps the target and confirms the move (setting MvCf is on by default). */
	void move(int[] from, int[] to) {
		tap(from);
		tap(to);
		clickDialog("OkCancelDialogFragment20", DialogInterface.BUTTON_POSITIVE);
	}

	/** A user's tap on the board square (col, row) (board coordinates; the view may be turned). */
	void tap(int[] square) {
		GameView v = board();
		float[] p = v.toPixelPoints(square);
		// The next square one file left and one rank down gives the cell width and height as pixel
		// differences.
		float[] q = v.toPixelPoints(new int[] { square[0] - 1, square[1] + 1 });
		float cw = q[0] - p[0], ch = q[1] - p[1];
		float x = p[0] + cw / 2, y = p[1] + ch / 2;
		// On a turned view the point is mirrored across the board's nine cells, measured from the
		// corner square (9,1).
		if (v.isFlipped()) {
			float[] o = v.toPixelPoints(new int[] { 9, 1 });
			x = 2 * o[0] + 9 * cw - x;
			y = 2 * o[1] + 9 * ch - y;
		}
		lastTap = new float[] { x, y, cw };
		touch(x, y);
	}

	/** The screen point and cell width of the last board tap. */
	float[] lastTap;

	/** Answers the promotion chooser shown at the target: its left half promotes. */
	void choosePromotion(boolean promote) {
		touch(lastTap[0] + (promote ? 0 : lastTap[2]), lastTap[1]);
	}

	/** A tap on slot n of the app's own piece stand (below the board). */
	void tapStand(int slot) throws Exception {
		java.lang.reflect.Field f = GameView.class.getDeclaredField("standView");
		f.setAccessible(true);
		android.graphics.Rect b = ((android.graphics.drawable.Drawable) f.get(board())).getBounds();
		// The stand is split into seven equal slots, and slot n is tapped at its middle: (2n+1)/14
		// of the width. For example, slot 0 is at 1/14.
		touch(b.left + b.width() * (2 * slot + 1) / 14f, b.exactCenterY());
	}

	void touch(float x, float y) {
		GameView v = board();
		long t = android.os.SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make one tap; the pump lets the view
		// handle it.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		TestHost.pump(50);
	}

	/** The dialog fragment shown on the play page under this tag, once it shows. */
	Dialog dialog(String tag) {
		Dialog[] d = new Dialog[1];
		TestHost.waitFor("dialog " + tag, 10000, () -> {
			Fragment f = childFragments().findFragmentByTag(tag);
			// Reset on each try, so a fragment that is not a dialog fragment never leaves an old
			// dialog behind.
			d[0] = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
			return d[0] != null && d[0].isShowing();
		});
		return d[0];
	}

	void clickDialog(String tag, int which) {
		((AlertDialog) dialog(tag)).getButton(which).performClick();
		TestHost.pump(100);
	}

	String chatText() {
		return ((android.widget.TextView) play.findViewById(jp.brilavia.shogi24.R.id.chat_text)).getText().toString();
	}

	FragmentManager childFragments() {
		return play.getSupportFragmentManager().findFragmentById(jp.brilavia.shogi24.R.id.game_view_fragment).getChildFragmentManager();
	}
}
