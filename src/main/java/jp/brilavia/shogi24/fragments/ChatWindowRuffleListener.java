/*
 * Reacts to a ruffle on the chat scroll view by adding a SearchFragment to the parent's
 * chat_input_slot, at most once. The tag "ChatInputFragment" serves two purposes: it detects an
 * input that is already open, and it names the back-stack entry that SearchFragment.sendChat pops.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.render.GameCallback;

import jp.brilavia.shogi24.R;

final class ChatWindowRuffleListener implements GameCallback {

	final ChatFragment owner;

	ChatWindowRuffleListener(final ChatFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onRuffle() {
		ChatFragment.LOG.getClass();
		if (! owner.isActivityAlive())
			return;

		final FragmentManager fm = owner.getParentFragment().getChildFragmentManager();
		// If the input panel is already shown, a further ruffle does nothing.
		final Fragment fragment = fm.findFragmentByTag("ChatInputFragment");
		if (fragment != null)
			return;

		final FragmentTransaction ft = fm.beginTransaction();
		SearchFragment chatin = new SearchFragment();

		ft.add(R.id.chat_input_slot, chatin, "ChatInputFragment");
		ft.addToBackStack("ChatInputFragment");
		// commitAllowingStateLoss lets the add go through even after the state has been saved,
		// where commit would throw.
		ft.commitAllowingStateLoss();
	}

}
