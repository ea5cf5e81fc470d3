package jp.brilavia.shogi24.fragments;

import app.login.LoginTask;
import app.match.MatchSession;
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
        // Action 0 logs in again. Any other value drops the progress dialog and resets the match
        // session with the page's match info.
        switch (action)
        {
            case 0:
            {
                try
                {
                    Lanrinia24App app = Lanrinia24App.getInstance();
                    WatchPageFragment page = this.fragment;
                    String message = page.getString(R.string.Reloginning);
                    // The progress message is shown before the login starts, so the user sees it
                    // during the attempt.
                    ProgressDialogFragment.showMessage(page.n(), message);
                    app.startLogin(page.loginResultListener, page.connectionListener);
                    int version = LoginTask.loginCode;
                    Lanrinia24App login = Lanrinia24App.getInstance();
                    new LoginTask(login, login.getLoginName(), login.getPlayerPassword(), null).execute(new Void[0]);
                }
                catch (IllegalStateException e)
                {
                }
                break;
            }

            default:
            {
                WatchPageFragment page = this.fragment;
                ProgressDialogFragment.dismissProgress(page.n());
                MatchSession session = Lanrinia24App.getInstance().getMatchSession();
                session.reset();
                // The session is reset first, then given the page's match info.
                session.setPlayerInfo(page.matchInfo);
                break;
            }
        }
    }

    public final int action;
    final WatchPageFragment fragment;
}
