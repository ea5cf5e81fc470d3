/*
 * Sends the chat text through SearchFragment.sendChat when the editor reports IME_NULL, as from
 * the enter key, or Done; returning true marks only those two actions as handled.
 */
package jp.brilavia.shogi24.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
	final SearchFragment owner;

	EditorActionListener(SearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onEditorAction(final TextView input, final int actionId, final KeyEvent event) {
		boolean result = ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE));
		if (result) {
			owner.sendChat(input);
		}
		return result;
	}
}
