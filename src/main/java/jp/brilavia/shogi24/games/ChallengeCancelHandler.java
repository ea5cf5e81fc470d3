/*
 * Listens for a CHALLENGE_CONFIRMATION reply after a challenge is sent, then unregisters itself
 * and, under the manager's challengeLock, clears challengeSent so a later timeout sends no cancel.
 */
package jp.brilavia.shogi24.games;

import jp.brilavia.shogi24.Lanrinia24App;

import org.json.JSONObject;

/** 对挑战取消应答的处理器。 */
final class ChallengeCancelHandler extends app.net.LoginResultListener {
  
  final ChallengeManager manager;
  
  @Override
  public final void onResponse(JSONObject jsonObject) {
    Lanrinia24App.getInstance().removeLoginListener(this);
    synchronized (manager.challengeLock) {
      manager.challengeSent = false;
    }
  }
  
  ChallengeCancelHandler(ChallengeManager challengeManager, String ... commands) {
    super(commands);
    manager = challengeManager;
  }
  
}
