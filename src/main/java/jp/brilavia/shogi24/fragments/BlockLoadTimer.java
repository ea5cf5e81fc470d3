/*
 * Five-second countdown, ticking every 100 ms, that drives AutoTourFragment's progress bar and
 * then starts the query for the chosen block. On finish it registers the fragment's usersListener
 * before sending GET_USERS, so the reply has a receiver. When the block name cannot be resolved it
 * shows the no-watching message instead.
 */
package jp.brilavia.shogi24.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class BlockLoadTimer extends CountDownTimer
{
	final AutoTourFragment fragment;

	BlockLoadTimer(AutoTourFragment fragment)
	{
		super(5000, 100);
		this.fragment = fragment;
	}

	@Override
	public void onFinish()
	{

		fragment.updateProgress(0);

		final String processing = fragment.getString(R.string.GameInformationGetting);
		// The dialog or its message view may be absent, so the resulting NullPointerException is
		// ignored.
		try {
			((TextView) fragment.getDialog().findViewById(R.id.message)).setText(processing);
		} catch (NullPointerException e) {}

		Lanrinia24App session = Lanrinia24App.getInstance();

		// Set message listener.
		session.addLoginListener(fragment.usersListener);

		String[] names = null;
		String blockName = "";

		try {
			Resources resources = session.getResources();
			names = resources.getStringArray(R.array.block_names);

			Bundle args = fragment.getArguments();
			int blockIndex = args.getInt("LIST_INDEX");
			// A missing argument bundle or an index outside block_names throws here, leaving
			// blockName empty.
			blockName = names[blockIndex];
		} catch(RuntimeException e) {}

		if (blockName.equals(""))
		{
			fragment.showNoWatching();
		}
		else
		{
			session.sendCommand("cmd", "GET_USERS", "block", blockName);
		}
	}

	@Override
	public void onTick(long restTime)
	{
		// Elapsed milliseconds: 3200 ms left gives a progress of 1800.
		int count = (int)(5000 - restTime);
		try {
			((ProgressBar) fragment.getDialog().findViewById(R.id.timerProgress)).setProgress(count);
		} catch (NullPointerException e) {}
	}

}
