/*
 * Holds a fragment callback and a reusable Runnable that checks the game manager's pending timeout
 * and updates that fragment.
 */
package app.lanrinia;

import app.ui.ResumeCounterFragment;

public final class GameStateChecker {
    public final Runnable checkTask = new ResumeGameTask(this);
    ResumeCounterFragment callback;

    public GameStateChecker(ResumeCounterFragment resumeCounterFragment) {
        this.callback = resumeCounterFragment;
    }
}
