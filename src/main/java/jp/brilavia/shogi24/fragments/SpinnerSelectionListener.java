/*
 * Saves a settings spinner's selected position as an int preference and then runs an optional
 * callback.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.AdapterView;

import jp.brilavia.shogi24.Lanrinia24App;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	final Runnable onSelected;

	SpinnerSelectionListener(Runnable runnable) {
		onSelected = runnable;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		Object tag = adapterView.getTag();
		SettingsFragment.log.getClass();
		tag.toString();
		// An Integer tag is the first call after setup; swap it for the preference key
		if (tag instanceof Integer) {
			// An Integer tag indexes spinnerPrefKeys, so tag 2 becomes spinnerPrefKeys[2], and
			// nothing is saved on that call.
			adapterView.setTag(SettingsFragment.spinnerPrefKeys[((Integer)tag).intValue()]);
			return;
		}
		// Later selections store the position under that key before the callback runs.
		Lanrinia24App.getInstance().putIntPref(tag.toString(), position);
		Runnable runnable = onSelected;
		if (runnable != null) {
			runnable.run();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView) {
	}
}
