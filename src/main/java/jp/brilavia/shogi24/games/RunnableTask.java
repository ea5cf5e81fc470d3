/*
 * A Runnable whose kind decides what it does: kind 0 advances a TimerDrawable by one tick, and any
 * other kind shows an OK dialog on the ChallengeManager's host activity, made from two string
 * resources joined by a newline.
 */
package jp.brilavia.shogi24.games;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

final class RunnableTask implements Runnable {
    /**
     * Must be a TimerDrawable for kind 0 and a ChallengeManager whose host is a FragmentActivity
     * otherwise, or the casts in run throw ClassCastException.
     */
    final Object target;
    public final int kind;

    public RunnableTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind 0 ticks a timer; any other kind shows the no-response notice
        switch (kind) {
            case 0:
                ((TimerDrawable) target).tick();
                break;
            default: {
                ChallengeManager m = (ChallengeManager) target;
                FragmentActivity f = (FragmentActivity) m.host;
                OkDialogFragment.showMessage(f.getSupportFragmentManager(),
                        f.getString(R.string.NoResponse1Minute) + "\n" + f.getString(R.string.CancelResumeWait));
                break;
            }
        }
    }
}
