/*
 * Handles server messages for the play page as a LoginResultListener built with a command list and
 * a mode. Mode 0 looks for USER reports about another player and offers a rechallenge or reports a
 * disconnect, removing itself from the app's listeners once it acts. Mode 1 handles a draw message
 * for the current game. The default removes regiResumedHandler and then either ends the game with
 * a HORYU notice and a victory dialog or hands off to onLoungeResult.
 */
package jp.brilavia.shogi24.fragments;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.net.LoginResultListener;
import app.lanrinia.MatchStatus;
import app.ui.UiHelper;

import org.json.JSONObject;

final class PlayMessageHandler extends LoginResultListener {
	public final int mode;
	final PlayPageFragment fragment;

	public PlayMessageHandler(PlayPageFragment playPageFragment, String[] commands, int mode) {
		super(commands);
		this.mode = mode;
		fragment = playPageFragment;
	}

	@Override
	public final void onResponse(JSONObject message) {
		PlayPageFragment playPage = fragment;
		switch (mode) {
			case 0:
				// Only USER commands count; any other cmd, or a missing one that optString turns
				// into an empty string, is ignored.
				if (!"USER".equals(message.optString("cmd"))) {
					return;
				}
				MatchStatus reportedUser;
				MatchStatus ownUser;
				try {
					// Any parse or lookup error is passed to d_2.e and the message dropped, and a
					// report naming the player themselves is also ignored.
					JSONObject userJson = message.optJSONObject("user");
					reportedUser = new MatchStatus(userJson);
					ownUser = playPage.gameController.getUser();
					if (reportedUser.getName().equals(ownUser.getName())) {
						return;
					}
				} catch (Exception e) {
					PlayPageFragment.log.getClass();
					PlayPageFragment.log.getClass();
					androidx.core.view.accessibility.d_2.e(e);
					return;
				}
				String playMode = ownUser.getRoomCode();
				PlayPageFragment.log.getClass();
				// Room code F unregisters and shows Disconnected. R or T unregisters, keeps the
				// reported user as rechallengeUser and asks with dialog id 50. Any other code
				// keeps the handler listening.
				if (!playMode.equals("F")) {
					if (playMode.equals("R") || playMode.equals("T")) {
						Lanrinia24App.getInstance().removeLoginListener(this);
						playPage.rechallengeUser = reportedUser;
						OkCancelDialogFragment.showById(playPage.getChildFragmentManager(), 50, null, playPage.getString(R.string.DisconnectAndRechallenge), true);
						return;
					}
					return;
				}
				Lanrinia24App.getInstance().removeLoginListener(this);
				PlayPageFragment.log.getClass();
				OkDialogFragment.showMessage(playPage.getChildFragmentManager(), playPage.getString(R.string.Disconnected));
				return;
			case 1:
				PlayPageFragment.log.getClass();
				// Acts only when the message's gid matches the current game; optInt yields 0 when
				// gid is absent.
				if (playPage.gameController.getGame().getGid() == message.optInt("gid")) {
					PlayPageFragment.log.getClass();
					playPage.gameController.getGame().getClass();
					playPage.gameController.getGame().getClass();
					// When paused, the draw is accepted at once. Otherwise drawCanceledHandler is
					// registered before the confirm dialog (id 6, tag EXCLUSIVE_DIALOG) opens.
					if (playPage.paused) {
						playPage.acceptDraw();
						return;
					}
					Lanrinia24App.getInstance().addLoginListener(playPage.drawCanceledHandler);
					OkCancelDialogFragment.show(playPage.getChildFragmentManager(), 6, playPage.getString(R.string.Play), playPage.getString(R.string.Drawed), true, null, null, "EXCLUSIVE_DIALOG");
					return;
				}
				return;
			default:
				Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
				lanrinia24App.removeLoginListener(playPage.regiResumedHandler);
				PlayPageFragment.log.getClass();
				// With a game in progress, HORYU is sent, both messages are logged and shown in
				// the victory dialog, and any open dialog with the three tags below is closed
				// before the timers stop.
				if (lanrinia24App.getGameManager().hasGame()) {
					lanrinia24App.sendVictory("HORYU");
					PlayPageFragment.log.getClass();
					String downMessage = playPage.getString(R.string.OpponentDownCountIs2);
					playPage.appendMessage(downMessage);
					String praiseMessage = playPage.getString(R.string.YouArePraisedAsThePlayerMadeAnEffortToResumeThisGame);
					playPage.appendMessage(praiseMessage);
					playPage.disableDrawButton();
					VictoryDialogFragment.showVictoryDialog(playPage.getChildFragmentManager(), downMessage, praiseMessage);
					UiHelper.dismissByTag(playPage.getChildFragmentManager(), "EXCLUSIVE_DIALOG");
					UiHelper.dismissByTag(playPage.getChildFragmentManager(), "ResumeCloseDialogFragment");
					UiHelper.dismissByTag(playPage.getChildFragmentManager(), "ResumeTimerDialogFragment");
					lanrinia24App.getGameManager().stopAllTimers();
					return;
				}
				// Without a game, control passes to onLoungeResult.
				playPage.onLoungeResult(lanrinia24App);
				return;
		}
	}
}
