/*
 * Logs out in the background behind a progress message, then stops the connection and finishes the
 * main activity.
 */
package jp.brilavia.shogi24.activities;

import android.os.AsyncTask;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

final class LogoutTask extends AsyncTask<Boolean, Void, Void>
{
	final MainActivity activity;

	public LogoutTask(MainActivity activity)
	{
		this.activity = activity;
		// The progress message is shown when the task is built, before execute, and on the
		// caller's thread.
		ProgressDialogFragment.showMessage( activity.getSupportFragmentManager(), activity.getString(R.string.Logouting) );
	}

	@Override
	protected final Void doInBackground(Boolean... flags)
	{
		// execute needs at least one flag. When it is true, the server logout is sent before the
		// connection is stopped.
		if ( flags[0] )
		{
			MainActivity.application.logout();
		}

		MainActivity.application.stopConnection();
		return null;
	}

	@Override
	protected final void onPostExecute(Void result)
	{
		MainActivity a = activity;
		ProgressDialogFragment.dismissProgress( a.getSupportFragmentManager() );
		a.finish();
	}
}
