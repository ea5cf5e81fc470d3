/*
 * Dispatches clicks for an EntryFragment by a kind code fixed at construction: 0 shows help only,
 * any other value opens AccountExistActivity.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.brilavia.shogi24.activities.AccountExistActivity;

final class ActionButtonListener implements View.OnClickListener
{

	public ActionButtonListener(EntryFragment f, int kind)
	{
		super();
		type = kind;
		host = f;
	}

	@Override
	public void onClick(View v)
	{
		switch (type)
		{
		case	0 :
			ContentsFragment.showHelpOnly(host.getFragmentManager());
			break;

		default :
			Activity activity = host.getActivity();
			// Started through the fragment, so the result with request code 2 comes back to the
			// EntryFragment.
			host.startActivityForResult(
					new Intent(activity, AccountExistActivity.class),
					2);
			break;
		}
	}

	public final int type;
	final EntryFragment host;
}
