/*
 * When the user's data changes, refreshes the player and dojo views, My Page and the rank list on
 * the main activity.
 */
package jp.brilavia.shogi24.activities;

import app.lanrinia.StateListener;

final class MainActivityStateListener implements StateListener
{
	final MainActivity activity;

	MainActivityStateListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onUserUpdated()
	{
		final MainActivity a = activity;
		a.refreshPlayerAndDojo();
		a.refreshMyPage();
		a.updatePlayersByRank();
	}
}
