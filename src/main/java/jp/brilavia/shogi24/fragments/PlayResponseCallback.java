/*
 * Handles server replies for the play page, with the branch chosen by kind. The branches cover a
 * paused draw, the result of a rematch request, game events filtered by game ID, and the answer to
 * a draw proposal. Each branch changes the target PlayPageFragment's controller, board, dialogs or
 * draw state.
 */
package jp.brilavia.shogi24.fragments;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

import app.ui.UiHelper;

import app.render.Move;
import app.net.LoginResultListener;
import jp.brilavia.shogi24.games.ChallengeManager;

import org.json.JSONObject;

final class PlayResponseCallback extends LoginResultListener {
	public final int kind;
	final PlayPageFragment target;
	public PlayResponseCallback(PlayPageFragment target, String [] subcommands, int kind) {
		super(subcommands);
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onResponse(JSONObject response) {
		final PlayPageFragment self;
		final Lanrinia24App app;
		final ChallengeManager gm;
		String cmd;
		String msg;
		Move last;
		switch(kind){
		case 0:
			self = target;
			PlayPageFragment.log.getClass();
			// A draw is accepted only while the page is paused; otherwise the reply is ignored.
			if (self.paused) {
				self.acceptDraw();
			}
			break;
		case 1:
		    self = target;
			// On success the room data is updated from the reply and the rematch request is
			// forwarded with the current game's time condition; on failure ngReason is shown in
			// the registration alert.
			if (response.optBoolean("result")) {
				app = Lanrinia24App.getInstance();
				app.getMatchSession().updateRoom(response);
				gm = app.getGameManager();
				self.gameController.getGame().getClass();
				gm.forwardMessage(self.rechallengeUser, self.gameController.getGame().getTimeCondition());
				self.refreshMenu();
			} else {
				ChangeRoomButtonFragment.showRegistrationNgAlert(self.getActivity(), self.getFragmentManager(), response.optString("ngReason"));
			}
			break;
		case 2:
			self = target;
			// Events for any other game ID are ignored.
			if (self.getGameId() != response.optInt("gid")) {
			    break;
			}
			cmd = response.optString("cmd");
			if ("MOVED".equals(cmd)) {
				msg = response.optString("move");
				last = self.gameController.getGame().lastMove();
				// A move whose text contains the last move's encoding is already on the board and
				// is skipped, so it is not applied twice.
				if (last != null && msg.contains(last.encode())) {
					break;
				}
				self.gameController.receiveMove(msg);
				self.refreshBoard();
			} else if ("END_GAME".equals(cmd)) {
				// an agreed draw has been counted and saved by finishByDraw already
				if (!self.gameController.isEnded())
					self.showGameEnd(self.handleGameEnd(response));
			} else if ("START_GAME".equals(cmd)) {
				self.resetByeState();
			} else if ("BYED".equals(cmd)){
				PlayPageFragment.checkResumeState(self);
			}
			break;
		default:
			// Any kind other than 0 to 2 handles the answer to a draw proposal; the confirmation
			// handler and dialog are removed before either outcome.
			self = target;
			PlayPageFragment.removeDrawConfirmationHandler(self);
			UiHelper.dismissByTag(self.getChildFragmentManager(), "EXCLUSIVE_DIALOG"); // the proposal shows in the page's own manager
			if (response.optBoolean("conf")) {
				// accepted
				self.removeDrawedHandler();
				// The order matters: pause the controller, mark the game stopped, show the result,
				// then clear the game manager's state.
				self.gameController.pause();
				self.onGameStopped();
				PlayPageFragment.showDrawAccepted(self);
				Lanrinia24App.getInstance().getGameManager().clearState();
			} else { // rejected
				msg = response.optString("ngReason");
				if (msg.equals("CANCEL")) {
					ProgressDialogFragment.dismissProgress(self.getChildFragmentManager()); // PleaseWaitToCancel (case 12/30) shows there too
					OkDialogFragment.showMessage(self.getParentFragmentManager(), self.getString(R.string.AlertChallengeCanceledMessage));
				} else {
					// NOT_EXIST_USER, US_ENTRY and US_DRAWCONFIRMATION show OpponentLeft; any
					// other reason shows NoIWantToContinue. Then drawStage returns to 0 so a new
					// proposal can start.
					PlayPageFragment.showPlayDialog(self, 9, msg.equals("NOT_EXIST_USER")||msg.equals("US_ENTRY")||msg.equals("US_DRAWCONFIRMATION") ? R.string.OpponentLeft : R.string.NoIWantToContinue);
					self.drawStage = 0;
				}
			}
		}
	}
}
