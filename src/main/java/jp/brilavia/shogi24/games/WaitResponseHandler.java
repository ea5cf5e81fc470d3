/*
 * Receives messages during the wait: type 0 handles REGISTRATION_RESULT, and type 1 handles
 * CHALLENGED from an opponent. A CHALLENGED from the expected opponent stops the wait timer and
 * starts the 10-second countdown. Any other sender, or any challenge after the wait ran out, gets
 * a denial.
 */
package jp.brilavia.shogi24.games;

import jp.brilavia.shogi24.Lanrinia24App;

import org.json.JSONObject;

/** 等待契约应答的接收者。 */
final class WaitResponseHandler extends app.net.LoginResultListener {
  
  final ChallengeManager manager;
  public final int type;
  
  public WaitResponseHandler(ChallengeManager manager, String[] commands, int choice) {
    super(commands);
    type = choice;
    this.manager = manager;
  }
  
  @Override
  public final void onResponse(final JSONObject jsonObject) {
    switch(type) {
    case 0:
      String wait = jsonObject.optString("wait");
      if (wait.equals("R!")) {
        return;
      }
      // pending is set by startRegistration, whose own handler reads the result, so this one
      // leaves it alone.
      if (manager.pending) {
        return;
      }
      manager.clearState();
      Lanrinia24App app = Lanrinia24App.getInstance();
      manager.host.refresh();
      app.removeLoginListener(this);
      break;
    default:
      synchronized (manager.stateLock) {
        if (manager.denied) {
          ChallengeManager.logger.getClass();
          Lanrinia24App.getInstance().sendChallengeResponse(false, false, "DENIAL");
          break;
        }
        JSONObject opponent = jsonObject.optJSONObject("user");
        String addr = opponent == null ? null : opponent.optString("u");
        // A message with no user object is ignored without an answer.
        if (addr == null) {
          return;
        }
        if (manager.game == null) {
          return;
        }
        if (!addr.equals(manager.game.getOpponentName())) {
          Lanrinia24App.getInstance().sendChallengeResponse(false, false, "DENIAL");
          return;
        }
        // Under stateLock, so tickWait cannot decrement or deny between this check and suspending.
        manager.suspended = true;
        manager.cancelTimeout();
        manager.countdownSeconds = 10;
        manager.startCountdown();
        manager.lastMessage = jsonObject;
        manager.activity.onAccountInfo(jsonObject);
      }
      break;
    }
  }
  
}
