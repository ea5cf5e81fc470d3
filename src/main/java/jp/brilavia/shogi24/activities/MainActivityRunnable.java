/*
 * Runs one of two steps for MainActivity, chosen by action. Action 0 posts MainRunnable step 1 to
 * the UI thread. Any other action shows a "waiting for previous process" progress dialog and
 * schedules MainRunnable step 3.
 */
package jp.brilavia.shogi24.activities;

import android.os.Handler;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;

final class MainActivityRunnable implements Runnable
{
	final MainActivity activity;
	public final int action;

	public MainActivityRunnable(MainActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		final MainActivity a = activity;
		switch (action)
		{
			case 0:
				a.runOnUiThread(new MainRunnable(1, this));
				return;

			default:
				// 前の処理の完了待ちを表示します。
				ProgressDialogFragment.showDialog(a.getSupportFragmentManager(), ProgressDialogFragment.newInstance(
						a.getString(R.string.WaitingPreviousProcess), false, 0, false), "ProgressFragment");
				// The no-argument Handler binds to the calling thread's Looper, so this branch
				// must run on a looper thread. Step 3 runs 5000 ms later.
				new Handler().postDelayed(new MainRunnable(3, this), 5000);
		}
	}
}
