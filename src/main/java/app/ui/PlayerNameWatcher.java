/*
 * Keeps the blacklist add button enabled only while the new-name field holds text. Of the three
 * callbacks, only afterTextChanged does anything.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class PlayerNameWatcher implements TextWatcher {
	PlayerNameWatcher(BlacklistFragment caller) {
		fragment = caller;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		fragment.addButton.setEnabled(s.length() > 0);
	}

	final BlacklistFragment fragment;
}
