package jp.brilavia.shogi24.fragments;

import connection.ConnectionListener;
import jp.brilavia.shogi24.Lanrinia24App;

final class WatchStartListener implements ConnectionListener {
    final WatchPageFragment fragment;

    WatchStartListener(WatchPageFragment watchPageFragment) {
        fragment = watchPageFragment;
    }

    @Override  // connection.ConnectionListener
    public final void onReady() {
        final int i = Lanrinia24App.getInstance().getIntPrefOrDefault("WtGi", -1);
        Lanrinia24App lanrinia24App = Lanrinia24App.getInstance();
        lanrinia24App.getMatchSession().removeConnectionListener(this);
        lanrinia24App.addLoginListener(fragment.loginListener);
        String commandStr = "cmd";
        lanrinia24App.sendCommand(commandStr, "WATCH", "watch", Boolean.TRUE, "gid", i);
    }
}
