/*
 * A TimerTask that calls MainActivity.scheduleReconnect; it runs on the Timer's thread, not on the
 * UI thread.
 */
package jp.brilavia.shogi24.activities;

import java.util.TimerTask;

final class MainActivityTimerTask extends TimerTask
{
	final MainActivity activity;

	MainActivityTimerTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		MainActivity.scheduleReconnect(activity);
	}
}
