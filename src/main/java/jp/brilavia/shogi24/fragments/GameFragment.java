package jp.brilavia.shogi24.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.AbstractList;
import java.util.List;

import app.net.ConnectionListener;
import app.render.GameSummary;
import app.render.KifuDatabase;
import app.render.KifuRecord;
import app.render.Move;
import app.ui.UiHelper;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.games.GameController;
import jp.brilavia.shogi24.games.GameView;

/**
 * Base of the play and watch pages: owns the game controller, the board view, the chat window and
 * the move list (child fragments), the board buttons, the status line and the game dialogs.
 * GameController calls back into it while a game runs.
 */
public abstract class GameFragment extends BaseFragment implements ConnectionListener {

	/** The controller of the game shown; created by the subclass in onCreateView. */
	protected GameController gameController;

	/** System notices queued by the controller until flushMessages writes them to the chat. */
	private final StringBuilder pendingMessages = new StringBuilder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both pages inflate their own options menu.
		setHasOptionsMenu(true);
	}

	/**
	 * The game menu's settings item opens the settings screen in a dialog over the game; its mail item
	 * (play page, once the game has stopped) mails the game's record, the two players in the subject.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.play_menu_mailKifu) {
			// The record goes in the body as JSON; a device without a mail app gets a toast
			// instead.
			KifuRecord game = gameController.getGame();
			try {
				// mailto: with no address leaves the recipient to the user.
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
						.putExtra(Intent.EXTRA_SUBJECT, game.getBlackName() + " " + getString(R.string.VS) + " " + game.getWhiteName())
						.putExtra(Intent.EXTRA_TEXT, game.toJson()));
			} catch (ActivityNotFoundException e) {
				UiHelper.showToast(getActivity(), R.string.NoMailerApps);
			}
			return true;
		}
		if (item.getItemId() != R.id.menu_settings)
			return super.onOptionsItemSelected(item);
		// On the child fragment manager, so the dialog belongs to this page and goes with it.
		new FullScreenDialogFragment().show(getChildFragmentManager(), "FullScreenDialogFragment");
		return true;
	}

	public final GameController getController() {
		return gameController;
	}

	public static GameView findGameView(View root) {
		return (GameView) root.findViewById(R.id.game_view);
	}

	/** The board view, or null once the view is gone. */
	public final GameView getGameView() {
		View root = getView();
		// Null before onCreateView and after the view is destroyed.
		return root == null ? null : findGameView(root);
	}

	public final int getGameId() {
		// Needs the controller; throws before the subclass has created it.
		return gameController.getGame().getGid();
	}

	/** Saves the game to the local records (KifuDatabase) under its dojo and game id, as played (2) or watched (1). */
	final void saveRecord(int type) {
		KifuRecord game = gameController.getGame();
		// Keyed by dojo name and game id; the JSON is stored with compacted keys.
		KifuDatabase.saveKif(getActivity(), GameSummary.formatGameId(Lanrinia24App.getInstance().getDojoName(), game.getGid()),
				GameSummary.compactKeys(game.toJson()), type, false);
	}

	public final ChatFragment getChatFragment() {
		Fragment chat = getChildFragmentManager().findFragmentByTag("ChatWindowFragment");
		// Null before initViews has added the chat window.
		return chat instanceof ChatFragment ? (ChatFragment) chat : null;
	}

	/** Shows a line in the chat window. */
	public void appendMessage(String message) {
		ChatFragment chat = getChatFragment();
		if (chat != null) chat.appendMessage(message);
	}

	/** Sends a chat message to the game (and shows it). */
	public void sendChat(String message) {
		ChatFragment chat = getChatFragment();
		if (chat != null) chat.sendMessage(message);
	}

	/** The moves of the game shown, read live from the controller's record. */
	public final List<Move> getMoveList() {
		// A live view, not a copy: each call reads the controller's current record.
		return new AbstractList<Move>() {
			@Override
			public Move get(int index) {
				return gameController.getGame().moveAt(index);
			}

			@Override
			public int size() {
				// size checks for a controller but get does not; only indexes below size are
				// valid.
				return gameController == null ? 0 : gameController.getGame().moveCount();
			}
		};
	}

	/**
	 * Wires the board buttons and the move-list button, and adds the chat window under the tag
	 * "ChatWindowFragment".
	 */
	public void initViews(View root) {
		View back = root.findViewById(R.id.prev_move);
		if (back != null) back.setOnClickListener(new PlayControlClickListener(this, 0));
		View forward = root.findViewById(R.id.next_move);
		if (forward != null) forward.setOnClickListener(new PlayControlClickListener(this, 1));
		View moveList = root.findViewById(R.id.btn_record_list);
		if (moveList != null) moveList.setOnClickListener(new ButtonClickListener(this, 1));

		FragmentManager fm = getChildFragmentManager();
		// Added only once; after recreation the restored chat fragment is kept.
		if (fm.findFragmentByTag("ChatWindowFragment") == null) {
			fm.beginTransaction().add(R.id.chat_window_slot, new ChatFragment(), "ChatWindowFragment")
					.commitAllowingStateLoss();
		}
	}

	/** Starts a new game on this page: notices queued for the previous game are dropped. */
	public void initGame() {
		// Notices left from the previous game are dropped before the new game queues its own.
		pendingMessages.setLength(0);
	}

	// ---- calls from GameController ----

	/** A result decided on this side (resign, foul, accepted draw, timeout) has been recorded. */
	public void onResultReceived(int timeLeft) {
		setRemainingTime(timeLeft);
		onGameStopped();
	}

	public void addSystemMessage(CharSequence message) {
		// Each notice ends in a newline; flushMessages drops only the last one.
		pendingMessages.append(message).append('\n');
	}

	public void flushMessages() {
		if (pendingMessages.length() == 0) return;
		// appendMessage adds the line break of the last line itself.
		String text = pendingMessages.substring(0, pendingMessages.length() - 1);
		pendingMessages.setLength(0);
		appendMessage(text);
	}

	/** Shows a line in the chat window of this device only; empty text shows nothing. */
	public void addChatMessage(CharSequence message) {
		// Null and empty text are ignored.
		if (message != null && message.length() > 0) appendMessage(message.toString());
	}

	public CharSequence getFormattedText(int resId, String arg1, String arg2) {
		return getString(resId, arg1, arg2);
	}

	/** After the board was moved to another position: redraw and follow it in the move list. */
	public void refreshTimers() {
		GameView view = getGameView();
		// Skipped once the view is gone.
		if (view != null) view.invalidate();
		Fragment list = getChildFragmentManager().findFragmentByTag("RecordListFragment");
		// Only an open move list follows the current position.
		if (list instanceof RecordListFragment && gameController != null) {
			((RecordListFragment) list).scrollToMove(gameController.getCurrentIndex());
		}
	}

	public void refreshMenu() {
		FragmentActivity activity = getActivity();
		// A detached fragment has no activity whose menu could be refreshed.
		if (activity == null) return;
		activity.invalidateOptionsMenu();
	}

	/** The controller found a fourfold repetition (sennichite); the game stops here. */
	public void showForcedDraw() {
		// Paused rather than stopped: the buttons and the result row stay as they are.
		onGamePaused();
	}

	/** Move confirmation on (setting MvCf): the stored move waits for dialog 20. */
	public void showMoveConfirm() {
		showConfirmDialog(20, R.string.Play, R.string.DoYouMove, true);
	}

	// ---- hooks ----

	/**
	 * The connection is lost and the app logs in again (Lanrinia24App.refreshScreen -> updateUi): the page
	 * waits for the login. No status here: R.string.Disconnected tells of the opponent's line (play page).
	 */
	@Override
	public void onDisconnected() {
		GameView view = getGameView();
		if (view != null) view.resetBoardState();
		// Called after the board state is reset, so no half-made move survives the reconnect.
		waitForLogin();
	}

	/** Play stops for now (sennichite found): clocks stop and no piece can be picked. */
	public void onGamePaused() {
		GameView view = getGameView();
		if (view != null) view.resetBoardState();
		// The menu is rebuilt so it matches the paused game.
		refreshMenu();
	}

	public void onGameStopped() {
		// Buttons first, then the menu, then the result row in an open move list.
		updateButtons(getView());
		refreshMenu();
		showResultRow();
	}

	/** The game has a result: an open move list shows it, its last row (as RecordListFragment.onStart scrolls to it). */
	final void showResultRow() {
		Fragment list = getChildFragmentManager().findFragmentByTag("RecordListFragment");
		// getMoveCount includes the result entry, so this scrolls to the result row.
		if (list instanceof RecordListFragment) ((RecordListFragment) list).scrollToMove(gameController.getGame().getMoveCount());
	}

	/** Re-arms what the page needs once the connection is logged in again. */
	public abstract void waitForLogin();

	public boolean isReplay() {
		return false;
	}

	/**
	 * Back key: closes the chat input or the move list first. Returns true when consumed.
	 */
	public boolean handleBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		// The chat input and the move list sit on the child back stack; one pop closes the top
		// one.
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}

	// ---- board and views ----

	/** The board takes no moves; taps step through the record instead. */
	public void lock() {
		GameView view = getGameView();
		if (view != null) view.disableTouch();
	}

	/** The board takes moves again. */
	public void unlock() {
		GameView view = getGameView();
		if (view != null) view.enableTouch();
	}

	/** Shows a line in the status bar; null clears it. */
	public void showStatus(String message) {
		View root = getView();
		if (root == null) return;
		TextView status = (TextView) root.findViewById(R.id.status_text);
		if (status == null) return;
		status.setText(message);
		// null hides the line so it takes no space; empty text still shows an empty line.
		status.setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Applies a "time" value from MOVED or END_GAME: the remaining main time of the side to move.
	 * 0 carries no value and only redraws the clocks.
	 */
	public void setRemainingTime(int time) {
		GameView view = getGameView();
		if (view == null || gameController == null) return;
		// Values of 0 or less skip the countdown; the clock set is that of the side to move.
		if (time > 0) view.updateCountDown(time, gameController.getGame().isBlackToMove());
		view.invalidate();
	}

	/** Clocks and menu after a move. */
	public void updateViews() {
		refreshTimers();
		refreshMenu();
	}

	public void refreshBoard() {
		// Without a controller nothing is refreshed.
		if (gameController == null) return;
		gameController.refreshBoard();
		refreshTimers();
	}

	/** Whole page, when the challenge state changed (AbstractGameActivity.refresh). */
	public void refresh() {
		// Skipped until both the controller and the board view exist.
		if (gameController == null || getGameView() == null) return;
		refreshBoard();
		refreshMenu();
	}

	/** The settings changed (in-game settings sheet): sound, move confirmation and piece images. */
	public void refreshGame() {
		GameView view = getGameView();
		if (gameController == null || view == null) return;
		// Settings are reloaded before the piece images are rebuilt and the board is redrawn.
		gameController.loadSettings();
		view.updatePieceBitmaps();
		view.invalidate();
	}

	/** The game has ended in a draw on this side: counted and saved as played, unless END_GAME has ended it already. */
	public void finishByDraw() {
		// The draw is set on the record first, so the saved record carries it.
		gameController.getGame().setDraw();
		// An accepted answer has already stopped the game through endGame.
		if (gameController.isPlaying()) gameController.pause();
		// Only the first ending finishes and saves, so the record is saved once.
		if (!gameController.isEnded()) {
			gameController.finishGame();
			saveRecord(2);
		}
		// Buttons and menu are updated either way.
		onGameStopped();
	}

	/** Stops the clocks and lets the board go, before the page is replaced by a new game. */
	public void release() {
		// Safe to call before a controller exists; it is then skipped.
		if (gameController != null) gameController.release();
	}

	public void close() {
		FragmentActivity activity = getActivity();
		if (activity != null) activity.finish();
	}

	/**
	 * The game buttons after play stopped: resign, suspend and draw off, the leave button on.
	 * Views the page lacks are skipped.
	 */
	public static void updateButtons(View root) {
		if (root == null) return;
		// Resign, suspend and draw are switched off; back is switched on below.
		int[] off = { R.id.resign, R.id.suspend, R.id.draw };
		for (int id : off) {
			View button = root.findViewById(id);
			if (button != null) button.setEnabled(false);
		}
		View back = root.findViewById(R.id.back);
		if (back != null) back.setEnabled(true);
	}

	// ---- dialogs; answers come back through onChoiceChanged / onDialogResult with the id ----

	public void showMessageDialog(int id, int titleRes, int messageRes, boolean cancelable) {
		// OkDialogFragment.show takes the message before the title, unlike showById.
		OkDialogFragment.show(getChildFragmentManager(), id, getString(messageRes), getString(titleRes), cancelable);
	}

	public void showConfirmDialog(int id, int titleRes, int messageRes, boolean cancelable) {
		OkCancelDialogFragment.showById(getChildFragmentManager(), id, getString(titleRes), getString(messageRes), cancelable);
	}

	public void showSuspendDialog(int id, int titleRes, int messageRes, boolean cancelable) {
		// An ordinary confirm dialog; the id tells its answer apart.
		showConfirmDialog(id, titleRes, messageRes, cancelable);
	}

	// ---- move list (ButtonClickListener action 1) ----

	final boolean isBusy() {
		// Once state is saved a plain commit would throw, so the move list is not toggled then.
		return gameController == null || getChildFragmentManager().isStateSaved();
	}

	/** Opens the move list over the chat window, or closes it when it is open. */
	final void onAction() {
		FragmentManager fm = getChildFragmentManager();
		if (fm.findFragmentByTag("RecordListFragment") != null) {
			// The inclusive pop removes the move list's own entry too.
			fm.popBackStack("RecordListFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.record_list_slot, new RecordListFragment(), "RecordListFragment");
		// The back stack entry lets handleBackPressed close the list.
		ft.addToBackStack("RecordListFragment");
		// A plain commit throws once state is saved; isBusy lets callers check that first.
		ft.commit();
	}
}
