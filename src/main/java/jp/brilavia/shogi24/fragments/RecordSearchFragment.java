/*
 * Search form for game records. The two date fields default to the last thirty days, the first
 * player field is prefilled with the signed-in user, and typing in either player field is watched
 * only between onStart and onStop. Each date is shown in a locale format, with a numeric
 * year-month-day copy kept in the view's tag. Static helpers let RecordSearchTask load the user
 * name once per fragment and let search results fill the name list through its UserListAdapter.
 */
package jp.brilavia.shogi24.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

import app.lanrinia.MatchStatus;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import net.UserNameSource;

import org.json.JSONArray;

public class RecordSearchFragment extends Fragment
	implements DatePickerDialog.OnDateSetListener
{
	static final d_2 log = new d_2(RecordSearchFragment.class);

	private SearchTextWatcher playerWatcher;
	private SearchTextWatcher opponentWatcher;

	private String cachedUserName;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		// Thirty days in milliseconds is 24 * 60 * 60 * 1000 * 30 = 2,592,000,000, which is above
		// Integer.MAX_VALUE, so the 24L keeps the product in long arithmetic.
		final long oneMonth = 24L * 60 * 60 * 1000 * 30;
		final long now = System.currentTimeMillis();

		untilCalendar = Calendar.getInstance();
		untilCalendar.setTimeInMillis(now);

		sinceCalendar = Calendar.getInstance();
		sinceCalendar.setTimeInMillis(now - oneMonth);

		final View view = inflater.inflate(R.layout.record_search, container, false);

		final TextView sinceView = (TextView) view.findViewById(R.id.since);
		sinceView.setOnClickListener(new ActionClickListener(10, this));

		final TextView untilView = (TextView) view.findViewById(R.id.until);
		untilView.setOnClickListener(new FragmentClickListener(12, this));

		setDateText(sinceView, sinceCalendar);
		setDateText(untilView, untilCalendar);

		final TextView player0View = (TextView) view.findViewById(R.id.player0);

		final Lanrinia24App app = Lanrinia24App.getInstance();
		final MatchStatus status = app.getMatchSession().getUser();
		// With no session user, the field stays empty. This text is set before onStart attaches
		// the watchers, so the prefill does not trigger them.
		if (status != null)
			player0View.setText(status.getName());

		view.findViewById(R.id.btn_search).setOnClickListener(
			new ActionClickListener2(12, this));

		final TextView player1View = (TextView) view.findViewById(R.id.player1);

		// The adapter serves as both the list's data source and its item click handler, and it is
		// kept in resultAdapter for showResultList.
		final UserListAdapter adapter = new UserListAdapter(this);

		resultAdapter = adapter;

		final ListView nameList = (ListView) view.findViewById(R.id.name_list);
		nameList.setAdapter(adapter);
		nameList.setOnItemClickListener(adapter);

		final TextFocusListener focusListener = new TextFocusListener(this);
		player0View.setOnFocusChangeListener(focusListener);
		player1View.setOnFocusChangeListener(focusListener);

		searchText = "";

		return view;
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		log.getClass();

		final View view = getView();

		final TextView p0 = (TextView) view.findViewById(R.id.player0);
		// Watchers are attached in onStart and removed in onStop so they live only while the
		// fragment is in that state.
		playerWatcher = new SearchTextWatcher(this, p0);
		((TextView) view.findViewById(R.id.player0)).addTextChangedListener(playerWatcher);

		final TextView p1 = (TextView) view.findViewById(R.id.player1);
		opponentWatcher = new SearchTextWatcher(this, p1);
		((TextView) view.findViewById(R.id.player1)).addTextChangedListener(opponentWatcher);
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		log.getClass();

		final View view = getView();
		((TextView) view.findViewById(R.id.player0)).removeTextChangedListener(playerWatcher);
		((TextView) view.findViewById(R.id.player1)).removeTextChangedListener(opponentWatcher);

		// Cleared after removal, so each onStart makes new watchers; removal needs the same
		// instances that were added.
		opponentWatcher = null;
		playerWatcher = null;
	}

	private void setDateText(TextView view, Calendar calendar)
	{
		final int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
			| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;

		view.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), flags));

		// Calendar.MONTH is zero-based, so March 5 gives MONTH 2 and is passed as 3.
		view.setTag(getString(R.string.YyyyMmDd,
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH) + 1,
			calendar.get(Calendar.DATE)));
	}

	@Override
	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		final Calendar calendar;
		final int viewId;

		// The picker's tag must be a Boolean, true for the since field and false for until; a null
		// tag throws on unboxing.
		if ((Boolean) view.getTag()) {
			calendar = sinceCalendar;
			viewId = R.id.since;
		} else {
			calendar = untilCalendar;
			viewId = R.id.until;
		}

		// monthOfYear from DatePickerDialog is zero-based like Calendar.MONTH, so it is stored
		// unchanged; the time of day from the earlier value is kept.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DATE, dayOfMonth);

		setDateText((TextView) getView().findViewById(viewId), calendar);
	}

	/**
	 * A null result is not stored, so the next call loads again; an empty name is cached and
	 * reused.
	 */
	static String getCachedUserName(RecordSearchFragment fragment, Lanrinia24App app)
	{
		String name = fragment.cachedUserName;
		if (name == null) {
			name = UserNameSource.loadUserName(app);
			fragment.cachedUserName = name;
		}

		return name;
	}

	static void showResultList(RecordSearchFragment fragment, JSONArray json, TextView textView)
	{
		final View view = fragment.getView();
		// Does nothing once the fragment has no view.
		if (view != null) {
			final View v = view.findViewById(R.id.name_list);
			// A null array hides the list but is still passed to the adapter.
			if (json == null)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(View.VISIBLE);

			UserListAdapter.setData(fragment.resultAdapter, json, textView);
		}
	}

	private UserListAdapter resultAdapter;

	/**
	 * Both calendars are replaced on every onCreateView, so a recreated view starts again from the
	 * thirty-day default.
	 */
	Calendar sinceCalendar;
	Calendar untilCalendar;
	String searchText;
}
