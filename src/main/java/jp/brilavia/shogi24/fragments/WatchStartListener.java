/*
 * Runs once on the next user update: it reads the stored game id "WtGi", defaulting to -1, and
 * unregisters itself. It then registers the fragment's watchResultListener for login events and
 * sends a WATCH command for that id.
 */
package jp.brilavia.shogi24.fragments;

import app.lanrinia.StateListener;
import jp.brilavia.shogi24.Lanrinia24App;

final class WatchStartListener implements StateListener {
    final WatchPageFragment fragment;

    WatchStartListener(WatchPageFragment watchPageFragment) {
        fragment = watchPageFragment;
    }

    @Override  // app.lanrinia.StateListener
    public final void onUserUpdated() {
        final int gameId = Lanrinia24App.getInstance().getIntPrefOrDefault("WtGi", -1);
        Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
        // Unregistering first means the command is sent only once for each time this listener is
        // added.
        lanrinia24App.getMatchSession().removeListener(this);
        lanrinia24App.addLoginListener(fragment.watchResultListener);
        lanrinia24App.sendCommand("cmd", "WATCH", "watch", Boolean.TRUE, "gid", gameId);
    }
}
