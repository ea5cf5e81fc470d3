/*
 * Updates the login page's maintenance notice when the dojo radio selection changes. The checked
 * button maps to branch index 0 for Tokyo and 1 for any other. That branch's active maintenance
 * end is read from the app, and the notice is then hidden or filled with the end time formatted as
 * HH:mm.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

	final LoginPageFragment owner;

	/**
	 * The login page's root view, in which the notice is looked up.
	 */
	final View view;

	RadioCheckListener(final LoginPageFragment owner, final View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onCheckedChanged(final RadioGroup group, final int checkedId) {
		final int id;
		if (checkedId == R.id.radio_button_tokyodojo) {
			id = 0;
		} else {
			id = 1;
		}
		final long end = Lanrinia24App.getInstance().getActiveMaintenanceEnd(id);
		final View mtView = view.findViewById(R.id.maintenanceNotice);
		// 0 means no active maintenance for that branch; any other value is passed to Date as
		// milliseconds.
		if (end == 0) {
			mtView.setVisibility(View.GONE);
		} else {
			mtView.setVisibility(View.VISIBLE);
			final DateFormat format = RecordListFragment2.createDateFormat("HH:mm");
			((TextView) mtView).setText(owner.getString(R.string.MaintenanceUntil, format.format(new Date(end))));
		}
	}

}
