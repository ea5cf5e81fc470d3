/*
 * Runs one of two follow-up steps for a watch page, chosen by the code given at construction. Code
 * 0 shows a relogin progress message and starts a login with the page's own result and connection
 * listeners. Any other code closes the progress dialog, hands the page's match info to the session
 * and clears the page's load task.
 */
package jp.brilavia.shogi24.fragments;

import app.lanrinia.MatchSession;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class RetryRunnable implements Runnable
{
    public RetryRunnable(WatchPageFragment page, int code)
    {
        this.action = code;
        this.fragment = page;
    }

    @Override
    public final void run()
    {
        switch (action)
        {
            case 0:
            {
                // If the page is no longer attached, getString throws IllegalStateException. The
                // exception is swallowed, so no progress is shown and no login starts.
                try
                {
                    Lanrinia24App app = Lanrinia24App.getInstance();
                    WatchPageFragment page = this.fragment;
                    String message = page.getString(R.string.Reloginning);
                    ProgressDialogFragment.showMessage(page.getChildFragmentManager(), message);
                    app.startLogin(page.loginResultListener, page.connectionListener);
                }
                catch (IllegalStateException e)
                {
                }
                break;
            }

            default:
            {
                WatchPageFragment page = this.fragment;
                ProgressDialogFragment.dismissProgress(page.getChildFragmentManager());
                MatchSession session = Lanrinia24App.getInstance().getMatchSession();
                // The session is given the page's match info.
                session.setUser(page.matchInfo);
                // The reload has finished, so leaving the page sends the stop-watching command again.
                page.loadTask = null;
                break;
            }
        }
    }

    public final int action;
    final WatchPageFragment fragment;
}
