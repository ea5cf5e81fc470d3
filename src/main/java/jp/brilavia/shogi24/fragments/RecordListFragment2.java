/*
 * Lists GameSummary records in a ListView through RecordListAdapter, which also handles item taps.
 * Games come either from KifuDatabase.loadKifus, filtered by the checked button of the refine bar,
 * or from a LIST argument holding JSON search results, which makes the adapter read-only and
 * leaves refreshGames doing nothing. A STATS argument adds a win/loss summary and the search
 * conditions. The games list, adapter, icons, jsessionId and dojo are package fields shared with
 * the helper classes.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.WatchPageActivity;
import app.lanrinia.MatchPanel;
import app.render.GameSummary;
import app.render.KifuDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListFragment2 extends Fragment {
	/**
	 * Both formats are shared statics; SimpleDateFormat instances are not thread-safe, so calls
	 * that use them must stay on one thread.
	 */
	private static final SimpleDateFormat displayDateFormat =
		createDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Parses each bundled game's "st" start time; a value that doesn't match this pattern makes
	 * that game be skipped.
	 */
	private static final SimpleDateFormat timestampFormat =
		createDateFormat("yyyy-MM-dd HH:mm:ss.S");
	static final androidx.core.view.accessibility.d_2 logger =
		new androidx.core.view.accessibility.d_2(RecordListFragment2.class);

	/**
	 * Flags value given to every GameSummary built from bundled JSON.
	 */
	public static final int NO_FLAGS = 0;

	private TextView matchCountView;
	RecordListAdapter adapter;
	/**
	 * Replaced by a new list on every reload, after which the adapter is notified; onCreateView
	 * starts it empty.
	 */
	ArrayList<GameSummary> games;

	/**
	 * Both are set only from a bundled LIST JSON and stay null for database lists.
	 */
	String jsessionId = null;
	String dojo = null;

	/**
	 * Tinted copies of the same piece icon, built in onCreateView.
	 */
	Drawable blackIcon;
	Drawable whiteIcon;

	/**
	 * The game string is passed through GameSummary.expandKeys before it goes into the intent; the
	 * fragment argument is not used.
	 */
	static void openWatchPage(final RecordListFragment2 fragment,
			final MainActivity activity, final MatchPanel user,
			final String game, final String replayDgid,
			final boolean isFavorite) {
		// The intent carries the expanded game string, the user panel, the activity's player list
		// index, the replay id and the favorite flag.
		final Intent intent = new Intent(activity, WatchPageActivity.class)
				.putExtra("game", GameSummary.expandKeys(game)).putExtra("user", user)
				.putExtra("idx", activity.getPlayerListIndex())
				.putExtra("replayDgid", replayDgid)
				.putExtra("isFavorite", isFavorite);
		// markMoving is called on the activity before the watch page starts.
		activity.markMoving();
		activity.startActivity(intent);
	}

	/**
	 * Returns the fragment's live list, not a copy.
	 */
	static List getGames(final RecordListFragment2 fragment) {
		return fragment.games;
	}

	public static String formatDate(final long time) {
		return displayDateFormat.format(new Date(time));
	}

	public static SimpleDateFormat createDateFormat(final String pattern) {
		final SimpleDateFormat dateFormat =
			new SimpleDateFormat(pattern);
		// The zone is read once here, so a format keeps the zone that was in effect when it was
		// created.
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat;
	}

	/**
	 * Needs the view from onCreateView, since it updates matchCountView and the adapter; refineId
	 * is the id of the checked refine button.
	 */
	static void reloadGames(final RecordListFragment2 fragment,
			final int refineId) {
		fragment.games = KifuDatabase.loadKifus(fragment.getActivity(), refineId);
		fragment.updateMatchCount();
		fragment.adapter.notifyDataSetChanged();
	}

	/**
	 * This needs matchCountView, so it may only be called after onCreateView has inflated the page.
	 */
	private void updateMatchCount() {
		// With 12 games this shows the MatchCount string filled with 12.
		matchCountView.setText(getString(R.string.MatchCount,
			Integer.valueOf(games.size())));
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		logger.getClass();
		final View page =
			inflater.inflate(R.layout.record_list_page, container, false);
		games = new ArrayList();

		Resources resources = getResources();
		// mutate() gives each copy its own state, so the black and white filters don't affect each
		// other or other users of the resource.
		blackIcon = resources.getDrawable(R.drawable.koma_icon).mutate();
		blackIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
		whiteIcon = resources.getDrawable(R.drawable.koma_icon).mutate();
		whiteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		// initialize adapter
		final ListView listView =
			(ListView) page.findViewById(R.id.gameList);
		listView.setAdapter(
			adapter = new RecordListAdapter(this));
		listView.setItemsCanFocus(true);
		// The adapter is also the item click listener.
		listView.setOnItemClickListener(adapter);

		RadioGroup refine = (RadioGroup) page.findViewById(R.id.refineBar);
		refine.setOnCheckedChangeListener(new RecordRadioListener(this));
		View stats = page.findViewById(R.id.statsIndicator);
		matchCountView = (TextView) stats.findViewById(R.id.matchCount);

		final Bundle bundle = getArguments();
		// -1 means no tab: the refine bar is hidden. The listener is attached above before check()
		// runs, so checking a tab fires RecordRadioListener.
		final int initialTab = bundle.getInt("INITIAL_TAB", -1);
		if (initialTab == -1) {
			refine.setVisibility(View.GONE);
		} else {
			refine.check(initialTab);
		}

		final String title = bundle.getString("TITLE");
		if (title != null) {
			final TextView headerTitle =
				(TextView) page.findViewById(R.id.title);
			headerTitle.setText(title);
		}

		// When LIST is present, the games come from the bundled JSON and not from
		// KifuDatabase.loadKifus; refreshGames checks for the same key.
		final String list = bundle.getString("LIST");
		if (list != null) {
			// Bundled games are search results, not saved records: a tap fetches the record and the
			// star is hidden.
			adapter.readOnly = true;
			// A JSONException stops reading; games added before it stay in the list.
			try {
				JSONObject json = new JSONObject(list);
				jsessionId = json.getString("jsessionid");
				dojo = json.getString("dojo");
				final JSONArray gameArray = json.getJSONArray("games");

				final int size = gameArray.length();
				// The array is read from the end, so the list is reversed: JSON games A, B, C
				// become C, B, A.
				for (int i = size - 1; i >= 0; --i) {
					final JSONObject gameJson = gameArray.getJSONObject(i);
					final String startTimeString = gameJson.optString("st");
					// A start time that fails to parse skips only that game.
					try {
						final Date start = timestampFormat.parse(startTimeString);
						games.add(new GameSummary(
							GameSummary.formatGameId(dojo, gameJson.getInt("id")),
							gameJson, NO_FLAGS, start.getTime()));
					} catch (ParseException e) {
					}
					// The count is refreshed after each element, skipped ones included, so it ends
					// at the final size.
					updateMatchCount();
				}
			} catch (JSONException e) {
			}
		}

		// STATS needs at least three values: wins, losses and draws for the named player.
		final int[] stats2 = bundle.getIntArray("STATS");
		if (stats2 != null) {
			// enable search conditions section
			stats.findViewById(R.id.frame0).setVisibility(View.VISIBLE);
			stats.findViewById(R.id.frame1).setVisibility(View.VISIBLE);
			((TextView) stats.findViewById(R.id.vs)).setText(R.string.VS);
			((TextView) stats.findViewById(R.id.player)).setText(bundle.getString("PLAYER"));
			// PLAYER0 replaces the layout's text only when it is non-empty.
			String player0 = bundle.getString("PLAYER0");
			if (!TextUtils.isEmpty(player0)) {
				((TextView) stats.findViewById(R.id.player0)).setText(player0);
			}
			// stats1 swaps wins and losses to show the opponent's side. With {5, 3, 0} the short
			// format gets 5-3 and 3-5; with {5, 3, 2} the draw format gets 5-3-2 and 3-5-2.
			if (stats2[2] == 0) {
				((TextView) stats.findViewById(R.id.stats0)).setText(
					getString(R.string.FormatNumWinLoseShort,
						Integer.valueOf(stats2[0]),
						Integer.valueOf(stats2[1])));
				((TextView) stats.findViewById(R.id.stats1)).setText(
					getString(R.string.FormatNumWinLoseShort,
						Integer.valueOf(stats2[1]),
						Integer.valueOf(stats2[0])));
			} else {
				((TextView) stats.findViewById(R.id.stats0)).setText(
					getString(R.string.FormatNumWinLoseDraw,
						Integer.valueOf(stats2[0]),
						Integer.valueOf(stats2[1]),
						Integer.valueOf(stats2[2])));
				((TextView) stats.findViewById(R.id.stats1)).setText(
					getString(R.string.FormatNumWinLoseDraw,
						Integer.valueOf(stats2[1]),
						Integer.valueOf(stats2[0]),
						Integer.valueOf(stats2[2])));
			}

			final View searchCondition = page.findViewById(R.id.searchCondition);
			searchCondition.setVisibility(View.VISIBLE);
			final StyleSpan style = new StyleSpan(Typeface.BOLD);
			setStyledText(page, R.id.dojo,
				bundle, "DOJO_NAME", R.string.WhichDojo, style);

			setStyledText(page, R.id.gameRoom,
				bundle, "ROOM_NAME_KEY", R.string.WhichRoom, style);

			setStyledText(page, R.id.span,
				bundle, "SPAN", R.string.Period, style);

			// ActionClickListener2 kind 11 is attached to the go-to-top button.
			View.OnClickListener l = new ActionClickListener2(11, this);
			final View buttonGoToTop = page.findViewById(R.id.goToTop);
			buttonGoToTop.setOnClickListener(l);
		}

		return page;
	}

	/**
	 * Lists built from LIST are left alone; a database list is reloaded for the refine button
	 * checked now, which needs the view to exist.
	 */
	final void refreshGames() {
		final Bundle bundle = getArguments();
		if (!bundle.containsKey("LIST")) {
			final View header = getView();
			final RadioGroup refine =
				(RadioGroup) header.findViewById(R.id.refineBar);
			final int refineId = refine.getCheckedRadioButtonId();

			games = KifuDatabase.loadKifus(getActivity(), refineId);
			updateMatchCount();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Writes the bold label, two spaces and the bundle value into the view with the given id, for
	 * example a label Dojo and a value X give "Dojo  X" with only "Dojo" in bold.
	 */
	private void setStyledText(View page, int id, Bundle bundle, String key, int str, StyleSpan style) {
		SpannableStringBuilder stats = new SpannableStringBuilder(getString(str));
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the text appended after the label out of the bold span.
		stats.setSpan(style,
			0, stats.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// A missing key shows as the text "null", since String.valueOf writes "null" for a null
		// string.
		stats.append("  ").append(String.valueOf(bundle.getString(key)));
		((TextView) page.findViewById(id)).setText(
			stats);
	}
}
