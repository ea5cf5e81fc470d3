/*
 * Runs UserSearchFragment's search when the action matches the field's configured IME action, and
 * reports every editor action as handled.
 */
package jp.brilavia.shogi24.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

final class ImeActionListener implements TextView.OnEditorActionListener
{
	ImeActionListener(UserSearchFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (actionId == v.getImeOptions()) fragment.search();
		return true;
	}

	final UserSearchFragment fragment;
}
