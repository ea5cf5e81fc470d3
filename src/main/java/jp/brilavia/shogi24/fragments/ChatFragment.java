/*
 * Shows the chat log for a game that is being played or watched. onCreateView inflates the window,
 * writes a header built from the game record, and registers a ruffle listener on the scroll view.
 * appendMessage adds each line to a single TextView and posts scrollRunnable. sendMessage first
 * shows the user's own line locally, then sends a MESSAGE command with the game id to the server
 * through the app singleton.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.accessibility.d_2;

import app.render.KifuRecord;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import jp.brilavia.shogi24.games.GameView;
import jp.brilavia.shogi24.games.RuffleScrollView;

/**
 * Chat Fragment
 */
public class ChatFragment extends BaseFragment {

	final static d_2 LOG = new d_2(ChatFragment.class);

	/**
	 * Created once per fragment and reused by both appendMessage and onResume.
	 */
	private final Runnable scrollRunnable = new DispatchRunnable(1, this);

	public final void appendMessage(final String message) {
		// Returns early unless isActivityAlive() holds, so getView below is only reached while the
		// fragment's activity is alive.
		if (!isActivityAlive()) return;
		final TextView txt = (TextView)getView().findViewById(R.id.chat_text);
		// The whole log is rebuilt as one string each time, so lines keep their order and each
		// ends with a newline. For example, "A: hi\n" plus "B: yo" becomes "A: hi\nB: yo\n".
		txt.setText(txt.getText() + message + "\n");
		// post defers the runnable to a later pass of the UI thread, after setText has returned.
		txt.post(scrollRunnable);
	}

	public final void sendMessage(final String message) {

		final Lanrinia24App app = Lanrinia24App.getInstance();

		final GameView view = (GameView) getActivity().findViewById(R.id.game_view);
		// The game controller's name is preferred; when it has none, the login name is used
		// instead.
		String player = view.getGameController().getMyName();
		if (player == null) player = app.getLoginName();

		// The line is echoed locally before the command is sent, so it appears whatever the server
		// call does.
		appendMessage(player + ": " + message);

		// Arguments alternate key and value: cmd=MESSAGE, gid=the game id, message=the raw text.
		app.sendCommand("cmd", "MESSAGE", "gid", view.getKif().getGid(),
				"message", message);
	}

	public final void showHeader(final View root, final KifuRecord kif) {
		int mainId;
		// Only the exact string "HIRATE" picks ChatWindow; any other handicap, including null,
		// picks ChatWindowHandi. Both templates get the same four arguments.
		if ("HIRATE".equals(kif.getHandicap())) {
			mainId = R.string.ChatWindow;
		} else {
			mainId = R.string.ChatWindowHandi;
		}
		final StringBuilder text = new StringBuilder(getString(mainId, kif.getRoom(), kif.getTimeCondition(), kif.getBlackName(), kif.getWhiteName()));
		// The three extra notice lines are added only when the host is WatchPageActivity.
		if (getActivity() instanceof WatchPageActivity) {
			text.append("\n").append(getString(R.string.GuestChat));
			text.append("\n").append(getString(R.string.InWatchingChat));
			text.append("\n").append(getString(R.string.EndGameComment));
		}
		((TextView)root.findViewById(R.id.chat_text)).setText(text.append("\n\n").toString());
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.chat_window, container, false);

		// The game page's own view: it is not yet attached to the activity when this child is created.
		final GameView view = GameFragment.findGameView(getParentFragment().getView());

		LOG.getClass();
		((RuffleScrollView) root.findViewById(R.id.chat_window)).setOnRuffleListener(new ChatWindowRuffleListener(this));

		// showHeader takes root rather than calling getView, because getView is still null while
		// onCreateView runs.
		showHeader(root, view.getKif());

		return root;
	}

	@Override
    public final void onResume() {
		super.onResume();
		LOG.getClass();
		// delayed scroll of the chat text
		getView()
				.findViewById(R.id.chat_text)
				.postDelayed(scrollRunnable, 1000);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		LOG.getClass();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		LOG.getClass();
	}
	
}
