/*
 * Hides the soft keyboard when a UserSearchFragment view loses focus; gaining focus changes
 * nothing.
 */
package jp.brilavia.shogi24.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusHideKeyboardListener implements View.OnFocusChangeListener
{

	FocusHideKeyboardListener(UserSearchFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if(!hasFocus) {
			InputMethodManager ime = (InputMethodManager)
					fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// The view's own window token targets its window, and flag 0 hides even an explicitly
			// shown keyboard.
			ime.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	final UserSearchFragment fragment;
}
