package jp.brilavia.shogi24.games;

import java.util.TimerTask;

/** 倒计时的定时任务。 */
final class CountdownTask extends TimerTask {
  final ChallengeManager manager;

  CountdownTask(ChallengeManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Runs under the lock cancelCountdown holds, so a tick cannot overlap a cancel.
    synchronized (manager.countdownLock) {
      if (manager.countdownLock == null) {
        return;
      }
      ChallengeManager.tickCountdown(manager);
    }
  }
}
