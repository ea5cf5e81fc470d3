/*
 * Progress dialog for an automatic tour of watchable games. Each resume starts a new five-second
 * BlockLoadTimer, which fills the progress bar, then registers usersListener and asks the server
 * for the users of the chosen block. Dismissing cancels the timer and removes usersListener;
 * detaching removes both reply listeners. If no block can be resolved, showNoWatching closes the
 * dialog and shows a message in its place.
 */
package jp.brilavia.shogi24.fragments;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.net.LoginResultListener;

public class AutoTourFragment extends ProgressDialogFragment2
{
	final LoginResultListener watchResultListener = new ServerReplyHandler(this,
			new String[] {"WATCH_RESULT"}, 0);

	public final LoginResultListener usersListener = new WatchCommandHandler(this,
			new String[] {"USERS"}, 0);

	static final androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(AutoTourFragment.class);

	public static final int REQUEST_ID = 0;

	private CountDownTimer timer;


	@Override
	public void onDetach()
	{
		super.onDetach();

		Lanrinia24App session = Lanrinia24App.getInstance();
		session.removeLoginListener(usersListener);
		session.removeLoginListener(watchResultListener);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		dismiss();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateProgress(5000);

		// A fresh timer is made on each resume because onPause dismisses the dialog; the field
		// lets onDismiss cancel it.
		BlockLoadTimer timer = new BlockLoadTimer(this);
		timer.start();
		this.timer = timer;
	}

	public void showNoWatching()
	{
		selectedBlock = null;

		// getString and the child fragment manager throw when the fragment is detached, so
		// failures are logged rather than propagated.
		try {
			dismiss();
			String message = getString(R.string.AutoTourNoWatching);
			OkDialogFragment.showMessage(getChildFragmentManager(), message);
		} catch (RuntimeException e) {
			log.e(e);
		}
	}

	String selectedBlock;

	/**
	 * Name of the player whose game is being requested; passed on with the watch reply and cleared
	 * after each attempt.
	 */
	String pendingPlayerName;

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		CountDownTimer timer = this.timer;
		if (timer != null) timer.cancel();

		log.d();

		Lanrinia24App.getInstance().removeLoginListener(usersListener);
		super.onDismiss(dialog);
	}
}
