package jp.brilavia.shogi24.fragments;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import net.LoginResultListener;
import user.UserSettings;

import org.json.JSONObject;

/**
 * Server message handler for the play page: mode 0 handles USER messages, mode 1 handles draws,
 * and other modes handle the opponent not resuming.
 */
final class PlayMessageHandler extends LoginResultListener {
	public final int mode;
	final PlayPageFragment fragment;

	public PlayMessageHandler(PlayPageFragment playPageFragment, String[] commands, int mode) {
		super(commands);
		this.mode = mode;
		fragment = playPageFragment;
	}

	@Override
	public final void onCommand(JSONObject message) {
		int currentMode = mode;
		PlayPageFragment playPage = fragment;
		switch (currentMode) {
			case 0:
				if (!"USER".equals(message.optString("cmd"))) {
					return;
				}
				UserSettings userSettings;
				UserSettings userSettings2;
				try {
					JSONObject userJson = message.optJSONObject("user");
					userSettings = new UserSettings(userJson);
					userSettings2 = playPage.gameController.getUser();
					// A USER message about ourselves is ignored; only another user's record is
					// acted on.
					if (userSettings.getUserId().equals(userSettings2.getUserId())) {
						return;
					}
				} catch (Exception e) {
					PlayPageFragment.log.getClass();
					PlayPageFragment.log.getClass();
					androidx.core.view.accessibility.d_2.e(e);
					return;
				}
				String playMode = userSettings2.getPlayMode();
				PlayPageFragment.log.getClass();
				// Free ("F") games only report the disconnect. Rated "R" and "T" games keep the
				// new user and ask to rechallenge. Other modes leave the listener registered.
				if (!playMode.equals("F")) {
					if (playMode.equals("R") || playMode.equals("T")) {
						Lanrinia24App.getInstance().removeLoginListener(this);
						playPage.gameState = userSettings;
						OkCancelDialogFragment.showConfirm(playPage.n(), 50, null, playPage.z(R.string.DisconnectAndRechallenge), true);
						return;
					}
					return;
				}
				Lanrinia24App.getInstance().removeLoginListener(this);
				PlayPageFragment.log.getClass();
				OkDialogFragment.showMessage(playPage.n(), playPage.z(R.string.Disconnected));
				return;
			case 1:
				PlayPageFragment.log.getClass();
				// Draws for another game id are ignored.
				if (playPage.gameController.getGame().getGameId() == message.optInt("gid")) {
					PlayPageFragment.log.getClass();
					playPage.gameController.getGame().getClass();
					playPage.gameController.getGame().getClass();
					// While paused the draw is accepted at once, with no dialog.
					if (playPage.paused) {
						playPage.acceptDraw();
						return;
					}
					// The cancel handler is registered before the dialog so a cancel arriving
					// while it shows is caught.
					Lanrinia24App.getInstance().addLoginListener(playPage.drawCanceledHandler);
					OkCancelDialogFragment.showDialogById(playPage.n(), 6, playPage.z(R.string.Play), playPage.z(R.string.Drawed), true, null, null, "EXCLUSIVE_DIALOG");
					return;
				}
				return;
			default:
				Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
				lanrinia24App.removeLoginListener(playPage.regiResumedHandler);
				PlayPageFragment.log.getClass();
				// "HORYU" is sent only when a game exists. The listed dialogs are then closed and
				// all timers cancelled so nothing fires after the result.
				if (lanrinia24App.getGameManager().hasGame()) {
					lanrinia24App.sendGameResult("HORYU");
					PlayPageFragment.log.getClass();
					String downMessage = playPage.z(R.string.OpponentDownCountIs2);
					playPage.appendMessage(downMessage);
					String praiseMessage = playPage.z(R.string.YouArePraisedAsThePlayerMadeAnEffortToResumeThisGame);
					playPage.appendMessage(praiseMessage);
					playPage.disableDrawButton();
					VictoryDialogFragment.showVictoryDialog(playPage.n(), downMessage, praiseMessage);
					androidx.core.app.o_2.e(playPage.n(), "EXCLUSIVE_DIALOG");
					androidx.core.app.o_2.e(playPage.n(), "ResumeCloseDialogFragment");
					androidx.core.app.o_2.e(playPage.n(), "ResumeTimerDialogFragment");
					lanrinia24App.getGameManager().cancelAllTimers();
					return;
				}
				playPage.onLoungeResult(lanrinia24App);
				return;
		}
	}
}
