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
    // Runs under the lock cancelCountdown holds, so a tick cannot overlap a cancel; a tick that
    // waited for a cancel finds no timer and stops.
    synchronized (manager.countdownLock) {
      if (manager.countdownTimer == null) {
        return;
      }
      ChallengeManager.tickCountdown(manager);
    }
  }
}
