/*
 * Reacts to a lost connection on a watch page. It closes the progress dialog, shows a reconnect
 * message, and then disconnects the app. When the time until maintenance is zero, it shows the
 * maintenance message instead. The held fragment must be a WatchPageFragment, because
 * onDisconnected casts it.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.Fragment;

import app.net.ConnectionListener;
import app.ui.PageNavigator;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class ReconnectListener implements PageNavigator, ConnectionListener
{
    public ReconnectListener(Fragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onDisconnected()
    {
        WatchPageFragment watch = (WatchPageFragment) this.fragment;

        ProgressDialogFragment.dismissProgress(watch.getChildFragmentManager());
        String message = watch.getString(R.string.TellReconnectForBadConnect);

        if (Lanrinia24App.getInstance().getTimeUntilMaintenance() == 0)
            message = watch.getString(R.string.AlertLoginFailMaintenance);

        OkDialogFragment.showMessage(watch.getChildFragmentManager(), message);
        Lanrinia24App.getInstance().disconnect();
    }

    final Fragment fragment;
}
