/*
 * Counts down sixty seconds by chaining one-shot, one-second Timer tasks. Each tick cancels the
 * current Timer and, unless time has run out, creates a fresh Timer for the next tick. At zero it
 * marks itself finished and asks the app to stop all timers. pause cancels the pending tick; the
 * only way to run again is start, which restarts at sixty.
 */
package app.lanrinia;

import java.util.Timer;

import jp.brilavia.shogi24.Lanrinia24App;

public final class CountdownTimer {
    private int secondsLeft;
    private boolean paused;
    private boolean finished;
    Timer timer;

    static void tick(CountdownTimer countdownTimer) {
        // A tick already running when pause or finish happens changes nothing and schedules
        // nothing.
        if (!countdownTimer.paused && !countdownTimer.finished) {
            countdownTimer.secondsLeft--;
            Timer timer = countdownTimer.timer;
            if (timer != null) {
                // Each tick uses a new Timer, so the old one is cancelled to end its thread;
                // cancelling from inside its own task is allowed.
                timer.cancel();
                countdownTimer.timer = null;
            }
            // start sets 60, so the sixtieth tick, about a minute later, reaches zero here.
            if (countdownTimer.secondsLeft == 0) {
                Lanrinia24App app = Lanrinia24App.getInstance();
                countdownTimer.finished = true;
                app.stopAllTimers();
                return;
            }
            countdownTimer.timer = new Timer();
            CountdownTick countdownTick = new CountdownTick(countdownTimer);
            countdownTimer.timer.schedule(countdownTick, 1000L);
        }
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void pause() {
        this.paused = true;
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    public final void start() {
        this.secondsLeft = 60;
        this.finished = false;
        this.paused = false;
        // Cancelling any pending tick prevents two tick chains from counting down at once.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        CountdownTick countdownTick = new CountdownTick(this);
        this.timer.schedule(countdownTick, 1000L);
    }
}
