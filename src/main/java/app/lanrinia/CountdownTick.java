/*
 * Runs one tick of its CountdownTimer through the static tick method, which also schedules the
 * following tick.
 */
package app.lanrinia;

import java.util.TimerTask;

final class CountdownTick extends TimerTask {
    final CountdownTimer owner;

    CountdownTick(CountdownTimer countdownTimer) {
        this.owner = countdownTimer;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        CountdownTimer.tick(this.owner);
    }
}
