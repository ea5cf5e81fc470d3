/*
 * Backs GameStateChecker.checkTask. If the app's game manager has a timeout scheduled, it shows
 * the remaining seconds and schedules the fragment's countdown; otherwise it hides the wait
 * notice.
 */
package app.lanrinia;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.games.ChallengeManager;

final class ResumeGameTask implements Runnable {
    final GameStateChecker checker;

    ResumeGameTask(GameStateChecker gameStateChecker) {
        this.checker = gameStateChecker;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ChallengeManager gameManager = Lanrinia24App.getInstance().getGameManager();
        boolean isTimeoutScheduled = gameManager.isTimeoutScheduled();
        GameStateChecker gameStateChecker = this.checker;
        if (!isTimeoutScheduled) {
            gameStateChecker.callback.hideWaitNotice();
        } else {
            // The remaining seconds are shown first, so the countdown starts from a displayed
            // value.
            gameStateChecker.callback.showRemainingTime(gameManager.getWaitSeconds());
            gameStateChecker.callback.scheduleCountdown();
        }
    }
}
