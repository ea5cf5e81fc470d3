package jp.brilavia.shogi24.games;

import java.util.TimerTask;

/** 超时缩减定时任务。 */
final class TimeoutTask extends TimerTask {
  final ChallengeManager manager;

  TimeoutTask(ChallengeManager manager) {
    super();
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Guards on the same lock cancelTimeout holds, so a tick cannot overlap a cancel; a tick
    // that waited for a cancel finds no timer and stops.
    synchronized (manager.timeoutLock) {
      if (!manager.isTimeoutScheduled()) {
        return;
      }
      ChallengeManager.tickWait(manager);
    }
  }
}
