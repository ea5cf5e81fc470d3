/*
 * When a field loses focus, asks RecordSearchFragment to show its result list for that field as a
 * TextView; gaining focus does nothing.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.TextView;

final class TextFocusListener
		implements android.view.View.OnFocusChangeListener {
	final RecordSearchFragment owner;

	TextFocusListener(RecordSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onFocusChange(View source, boolean hasFocus) {
		if (!hasFocus) {
			RecordSearchFragment.showResultList(owner, null, (TextView) source);
		}
	}
}
