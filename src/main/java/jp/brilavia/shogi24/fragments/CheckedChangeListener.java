/*
 * Handles switch toggles by mode: mode 0 saves a setting and refreshes dependent views, and any
 * other mode marks a watched game as favourite or not.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.CompoundButton;

import jp.brilavia.shogi24.Lanrinia24App;
import app.render.KifuDatabase;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final int mode;
	final Object target;

	public CheckedChangeListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		switch (mode) {
			case 0:
				// The button's tag is the preference key, so every settings switch needs a tag;
				// the Runnable target is optional.
				Lanrinia24App.getInstance().putBoolPref(compoundButton.getTag().toString(), isChecked);
				SettingsFragment.updateDependentViews(compoundButton, compoundButton.getId(), isChecked);
				Runnable runnable = (Runnable)target;
				if (runnable != null) {
					runnable.run();
					return;
				}
				return;
			default:
				WatchPageFragment watchPageFragment = (WatchPageFragment)target;
				// Stores the checked state for the page's replayDgid.
				KifuDatabase.setFave(watchPageFragment.getActivity(), watchPageFragment.replayDgid, isChecked);
				return;
		}
	}
}
