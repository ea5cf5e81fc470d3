/*
 * When run, sends a WATCH command with watch set to true and the stored game id.
 */
package jp.brilavia.shogi24.fragments;

import jp.brilavia.shogi24.Lanrinia24App;

final class WatchCommandTask implements Runnable
{
    public WatchCommandTask(int gameId)
    {
        this.gameId = gameId;
    }

    @Override
    public final void run()
    {
        Lanrinia24App.getInstance().sendCommand("cmd", "WATCH", "watch", Boolean.TRUE, "gid", gameId);
    }

    final int gameId;
}
