package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.TextView;

final class TextFocusListener
		implements android.view.View.OnFocusChangeListener {
	final EditableFragment owner;

	TextFocusListener(EditableFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View source, boolean hasFocus) {
		// The result list is updated only when the field loses focus.
		if (!hasFocus) {
			EditableFragment.showResultList(owner, null, (TextView) source);
		}
	}
}
