/*
 * Runnable posted by ContentsFragment2.showContent. It sets the parent's title bar, then replaces
 * the parent's contentsFragmentTop container with ContentsFragment2.currentContent under the given
 * tag and adds a back-stack entry.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;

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
		final Fragment parent = owner.getParentFragment();
		final FragmentManager manager = parent.getFragmentManager();
		// The parent must be a ContentsFragment with a created view, or the cast or the getView()
		// call fails; the title is set only when that view contains a title widget.
		final View titleBar = ((ContentsFragment) parent).getView().findViewById(R.id.title);
		if (titleBar != null)
			((TextView) titleBar).setText(title);

		final FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.contentsFragmentTop, ContentsFragment2.currentContent, tag);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		// Runs the commit now instead of on the manager's next pass, so the new fragment is in
		// place when run returns.
		manager.executePendingTransactions();
	}
}
