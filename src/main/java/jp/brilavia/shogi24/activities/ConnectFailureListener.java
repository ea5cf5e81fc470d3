/*
 * On a dropped connection, closes the main activity's progress dialog and shows a reconnect
 * message, or a maintenance message instead. It then disconnects the app.
 */
package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import app.net.ConnectionListener;

final class ConnectFailureListener implements ConnectionListener
{
	final MainActivity activity;

	ConnectFailureListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDisconnected()
	{
		final MainActivity a = activity;
		ProgressDialogFragment.dismissProgress( a.getSupportFragmentManager() );

		String error = a.getString(R.string.TellReconnectForBadConnect);
		// A time until maintenance of exactly 0 selects the maintenance login-failure text.
		if ( Lanrinia24App.getInstance().getTimeUntilMaintenance() == 0 )
		{
			error = a.getString(R.string.AlertLoginFailMaintenance);
		}

		OkDialogFragment.showMessage(a.getSupportFragmentManager(), error);
		Lanrinia24App.getInstance().disconnect();
	}
}
