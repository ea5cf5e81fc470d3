package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.b1_2;
import androidx.fragment.app.l1_2;

import jp.brilavia.shogi24.R;

/**
 * Posted runnable that sets the parent's title and swaps the shared currentContent into the
 * contents container.
 */
final class ContentsShower implements Runnable
{
	final ContentsFragment2 owner;
	final String title;
	final String tag;

	ContentsShower(ContentsFragment2 fragment, String t, String g)
	{
		owner = fragment;
		title = t;
		tag = g;
	}

	@Override
	public final void run()
	{
		final a0_2 parent = owner.t();
		final b1_2 manager = parent.q();
		final View titleBar = ((ContentsFragment) parent).B().findViewById(R.id.title);
		if (titleBar != null)
			((TextView) titleBar).setText(title);

		final l1_2 ft = manager.h();
		ft.k(R.id.contentsFragmentTop, ContentsFragment2.currentContent, tag);
		ft.f(null);
		ft.h();

		// Runs the pending transaction at once so the new content is in place before this returns.
		manager.P();
	}
}
