package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

/**
 * Handles a tap on a search result by requesting that user's details from the server.
 */
final class UserSearchClickListener implements AdapterView.OnItemClickListener {

	final UserSearchFragment fragment;

	UserSearchClickListener(UserSearchFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// The list item's text is used as the user name sent with GET_USER.
		final String name = ((ListView) parent).getItemAtPosition(position).toString();
		final UserSearchFragment f = fragment;
		// The progress message goes in the search fragment's child manager, which onDestroyView
		// clears.
		ProgressDialogFragment.showMessage(f.getChildFragmentManager(), f.getString(R.string.GettingUserInfo));
		Lanrinia24App app = Lanrinia24App.getInstance();
		app.sendCommand("cmd", "GET_USER", "name", name);
	}
}
