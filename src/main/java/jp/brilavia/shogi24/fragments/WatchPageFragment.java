/*
 * Fragment for watching a live game or replaying a saved one; a replayDgid in the intent marks a
 * replay. onCreateView builds the read-only board and its GameController from the intent extras
 * and registers the move, game-end and watcher-info listeners on the shared app instance.
 * onDestroyView removes every listener and sends the stop-watching command, except when the
 * listening flag, a reload task, a missing session or the started flag holds it back. onStart
 * either launches a background reload when the session is missing or attaches the state listener
 * and menu button. onWatchReply rebuilds the controller and board orientation from each new watch
 * reply.
 */
package jp.brilavia.shogi24.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.lanrinia.MatchPanel;
import app.lanrinia.StateListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AbstractGameActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.games.ChallengeManager;
import jp.brilavia.shogi24.games.GameController;
import jp.brilavia.shogi24.games.GameView;
import app.render.GameSummary;
import app.render.KifuDatabase;
import app.render.KifuRecord;
import app.render.StandPosition;
import app.net.LoginResultListener;
import app.ui.MultiChoiceListener;
import worker.BackgroundTask;

import org.json.JSONObject;

public class WatchPageFragment extends GameFragment implements MultiChoiceListener
{
	public WatchPageFragment()
	{
		super();
	}

	static final androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(WatchPageFragment.class);

	/**
	 * Receives move and game-end events; registered in onCreateView and removed in onDestroyView.
	 */
	final LoginResultListener gameEventListener = new WatchCommandHandler(this, new String[] {"MOVED", "END_GAME"}, 3);

	final LoginResultListener watchResultListener = new PlayersOrWatchResponseHandler(this,
			new String[] {"WATCH_RESULT"}, 1);

	/**
	 * Registered by waitForLogin and removed in onDestroyView.
	 */
	final LoginResultListener loginResultListener = new ServerReplyHandler(this,
			new String[] {"LOGIN_RESULT"}, 4);

	/**
	 * Receives the watcher count, watchers' chat, leave notices and the watcher list.
	 */
	final LoginResultListener watchInfoListener = new WatchCommandHandler(this,
			new String[] {"WATCH_NUM", "MESSAGED", "BYED", "WATCH_NAMES"}, 1);

	final ReconnectListener connectionListener = new ReconnectListener(this);

	MatchPanel matchInfo;

	/**
	 * Set by waitForLogin, cleared in onCreate and onWatchReply.
	 */
	private boolean listening;

	/**
	 * Created in onStart only when the session is missing; while non-null, onDestroyView sends no
	 * stop-watching command.
	 */
	BackgroundTask loadTask;

	StateListener stateListener = new WatchStartListener(this);

	/**
	 * While true, onDestroyView also sends no stop-watching command.
	 */
	boolean started = false;

	/**
	 * Both helpers dereference getActivity, so they need the fragment to be attached.
	 */
	static void runOnUi(WatchPageFragment fragment, Runnable runnable)
	{
		fragment.getActivity().runOnUiThread(runnable);
	}

	static void postReconnect(WatchPageFragment fragment)
	{
		RetryRunnable listener = new RetryRunnable(fragment, 0);
		fragment.getActivity().runOnUiThread(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both come from the hosting activity's intent; without replayDgid the page is a live
		// watch.
		replayDgid = getActivity().getIntent().getStringExtra("replayDgid");
		matchInfo = (MatchPanel) getActivity().getIntent().getSerializableExtra("user");
		listening = false;
	}

	@Override
	public void waitForLogin()
	{
		Lanrinia24App session = Lanrinia24App.getInstance();
		// Removing first keeps repeated calls from leaving more than one registration.
		session.removeLoginListener(loginResultListener);
		session.addLoginListener(loginResultListener);
		// Once set, onDestroyView skips sending the stop-watching command.
		listening = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Replays get the record menu, live games the watch menu.
		int menuId = (isReplay() ? R.menu.record_menu : R.menu.watch_menu);
		inflater.inflate(menuId, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.watch_match, group, false);
		{
			GameView boardView = findGameView(view);
			boardView.setStandPosition(StandPosition.HORIZONTAL, false);
			initViews(view);
			// Watchers only look at the board, so touch input is turned off.
			boardView.disableTouch();
		}

		if (isReplay())
		{
			// Only a replay shows the favourite star, preset from the intent's isFavorite extra.
			CompoundButton star = view.findViewById(R.id.star);
			star.setOnCheckedChangeListener(new CheckedChangeListener(1, this));
			star.setChecked(getActivity().getIntent().getBooleanExtra("isFavorite", false));
		}

		//Prepare the game board and controller.
		initGame();
		GameView boardView = findGameView(view);
		final Bundle extras = getActivity().getIntent().getExtras();
		// The controller must exist before syncBoardFlip, which reads the game from it.
		gameController = new GameController(this, boardView, extras, true);

		syncBoardFlip(boardView);

		Lanrinia24App session = Lanrinia24App.getInstance();
		session.addLoginListener(gameEventListener);
		session.addLoginListener(watchInfoListener);

		session.notifyWaiter();

		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		log.d();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		log.d();

		Lanrinia24App session = Lanrinia24App.getInstance();
		session.removeLoginListener(gameEventListener);
		session.removeLoginListener(watchInfoListener);
		session.removeLoginListener(watchResultListener);
		session.removeLoginListener(loginResultListener);

		// Any exception here is swallowed, so view teardown carries on.
		try
		{
			session.getMatchSession().removeListener(stateListener);
			if (listening)
				return;

			// Sends watch=false for this game only when no reload task exists, the session is
			// present and started is false, then sets WtGi to -1.
			if (loadTask == null && !session.isSessionMissing() && !started)
			{
				session.sendCommand("cmd", "WATCH", "watch", Boolean.FALSE, "gid", getGameId());
				session.putIntPref("WtGi", -1);
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public boolean handleBackPressed()
	{
		// If the base class consumes back, that wins; otherwise a Yes/No leave confirmation with
		// ID 1 is shown, which onChoiceChanged closes on Yes.
		if (super.handleBackPressed())
			return true;

		//確認ダイアログを表示
		String message = getString(R.string.ResumeClose);
		String ok = getString(R.string.Yes);
		String cancel = getString(R.string.No);

		// The tag follows showById's pattern for ID 1, so another back press while it is open
		// shows no second copy.
		OkCancelDialogFragment.show(getChildFragmentManager(), 1, null,
				message, true, ok, cancel, "OkCancelDialogFragment1");
		return true;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Lanrinia24App session = Lanrinia24App.getInstance();

		if (session.isSessionMissing())
		{
			Thread thread = new Thread(new DispatchRunnable(5, this));
			RetryRunnable startListener = new RetryRunnable(this, 1);

			// Assigning loadTask here also keeps onDestroyView from sending the stop-watching
			// command.
			loadTask = new BackgroundTask(thread, startListener);

			new Thread(new PageActionRunnable(3, this)).start();
			// Returns before the match-session setup below, which needs a session.
			return;
		}

		AbstractGameActivity activity = (AbstractGameActivity) getActivity();
		session.setCurrentScreen(activity);
		// Remove-then-add keeps a single stateListener registration across repeated onStart calls.
		session.getMatchSession().removeListener(stateListener);
		session.getMatchSession().addListener(stateListener);
		final ChallengeManager waiter = session.getGameManager();
		// The game manager gets this activity as host only while it is connected.
		if (waiter.isConnected()) waiter.setHost(activity);

		Button menuButton = (Button) getActivity().findViewById(R.id.menu_button);
		menuButton.setOnClickListener(activity.clickListener);
	}

	@Override
	public void onChoiceChanged(int id, DialogInterface dialog, boolean isPositive)
	{
		switch (id)
		{
			case 1:
				// Only a Yes to the ID 1 leave confirmation acts; other answers and IDs do
				// nothing.
				if (isPositive)
					close();

			break;

			default:
				break;
		}
	}

	@Override
	public void refreshBoard()
	{
		super.refreshBoard();

		// Re-applies the watched-player orientation after each base refresh.
		syncBoardFlip(getGameView());
	}

	/**
	 * Flips the board for the watched player when needed.
	 * @param boardView The board view.
	 */
	protected final void syncBoardFlip(GameView boardView)
	{
		KifuRecord game = gameController.getGame();
		Intent intent = getActivity().getIntent();

		String watchedPlayer = intent.getStringExtra("watched_player");
		String gWhite = game.getWhiteName();

		// Applies only when the watched player is White; the board then ends flipped exactly when
		// BlDs is false. For example, BlDs false and unflipped gives one flip, while BlDs true and
		// unflipped is left alone. A null watched_player never matches.
		if (gWhite.equals(watchedPlayer))
		{
			Lanrinia24App session = Lanrinia24App.getInstance();
			boolean blackDownside = session.getBoolPref("BlDs");

			boolean flipped = boardView.isFlipped();

			if (flipped == blackDownside) boardView.flipBoard();
		}
	}

	public void onWatchReply(JSONObject gameJson, boolean playing, String watchedPlayer)
	{
		// A live game is saved through KifuDatabase under an id built from the dojo name and game
		// id; replays skip saving.
		if (!isReplay())
		{
			FragmentActivity activity = getActivity();
			Lanrinia24App session = Lanrinia24App.getInstance();
			String dojoName = session.getDojoName();
			KifuRecord game = gameController.getGame();
			String dgid = GameSummary.formatGameId(dojoName, game.getGid());
			String kifDataStr = GameSummary.compactKeys(game.toJson());
			KifuDatabase.saveKif(activity, dgid, kifDataStr, 1, false);
		}

		// POP_BACK_STACK_INCLUSIVE also removes the ChatInputFragment entry itself, closing any
		// open chat input.
		getChildFragmentManager().popBackStack("ChatInputFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		final GameView boardView = getGameView();
		// Without a board view the game is saved but the page is not rebuilt.
		if (boardView == null) return;

		final Bundle extra = getActivity().getIntent().getExtras();
		final Bundle arg = WatchPageActivity.buildArguments(extra, gameJson, playing, watchedPlayer);
		// syncBoardFlip reads the watched player from the intent, so it gets the new arguments.
		getActivity().getIntent().putExtras(arg);

		// A new controller built from the merged arguments makes the board follow the game in this
		// reply.
		gameController = new GameController(this, boardView, arg, true);

		// back to the unturned board a new page starts with; syncBoardFlip turns it for a white player
		if (boardView.isFlipped()) boardView.flipBoard();
		syncBoardFlip(boardView);

		boardView.clearStandSelections();

		// The chat header is refreshed only when a chat fragment exists.
		final ChatFragment chat = getChatFragment();
		if (chat != null) {
			KifuRecord game = gameController.getGame();
			chat.showHeader(chat.getView(), game);
		}

		// Requests a redraw after the controller swap.
		boardView.invalidate();

		// A re-login clears every listener, so the watcher-info listener is registered again.
		Lanrinia24App session = Lanrinia24App.getInstance();
		session.removeLoginListener(watchInfoListener);
		session.addLoginListener(watchInfoListener);
		listening = false; // watching again after waitForLogin: leaving sends the stop-watching command again
	}

	String replayDgid;

	@Override
	public boolean isReplay(){ return replayDgid != null; }

}
