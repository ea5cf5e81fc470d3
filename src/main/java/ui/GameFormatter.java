package ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrinia.MatchStatus;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.R;

/**
 * Adapter of the players list (android.R.id.list of the players page): one MatchStatus row per
 * user of the USERS reply, filtered by room codes and "challengeable only". Also the room
 * name/colour and rating formatting shared with the record list and the user-search card.
 */
public class GameFormatter extends ArrayAdapter<MatchStatus> {
	private final ArrayList<MatchStatus> users;
	/** Meijin kind of the logged-in user; 0 = not in the meijin league. */
	private int myMeijin;
	private String myName;
	/** Lower-cased, sorted names already played in the meijin league. */
	private String[] playedNames = new String[0];
	/** Room codes whose users can be challenged from the current room. */
	private String roomCodes = "";

	/**
	 * users is the adapter's own backing list. setUsers changes it in place, and
	 * notifyDataSetChanged then shows the change. The raw list must hold MatchStatus items.
	 */
	public GameFormatter(Context context, ArrayList users) {
		super(context, 0, users);
		this.users = users;
	}

	/**
	 * Replaces the rows with the "user" array of a USERS reply. With challengeableOnly only the
	 * users that can be challenged from here are kept; rows are sorted by room, rating and name.
	 */
	public final void setUsers(JSONArray json, boolean challengeableOnly, String roomCodes, boolean meijin) {
		// A null room code string matches no room, so with challengeableOnly every user is
		// dropped.
		this.roomCodes = roomCodes == null ? "" : roomCodes;
		users.clear();
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.optJSONObject(i);
			if (o == null) {
				continue;
			}
			MatchStatus user = new MatchStatus(o);
			// The filter uses myName, myMeijin and playedNames as they are now. A later update or
			// setNames only redraws the rows; users dropped here do not come back.
			if (challengeableOnly && !isChallengeable(user)) {
				continue;
			}
			users.add(user);
		}
		Collections.sort(users, MatchStatus.COMPARATOR);
		notifyDataSetChanged();
	}

	/**
	 * Called after login with the user's meijin kind and name. The account type needs nothing
	 * here: what a guest may challenge already comes in through the room codes of setUsers.
	 */
	public final void update(int meijinKind, String myName, boolean normalAccount) {
		this.myMeijin = meijinKind;
		this.myName = myName;
		notifyDataSetChanged();
	}

	/** Names (lower case, sorted) already played in the meijin league. */
	public final void setNames(String[] sortedLowerNames) {
		// The array must be sorted and lower-cased with Locale.US, because isFinishedMeijin looks
		// names up by binary search.
		this.playedNames = sortedLowerNames == null ? new String[0] : sortedLowerNames;
		notifyDataSetChanged();
	}

	private boolean isChallengeable(MatchStatus user) {
		String room = user.getRoomCode();
		// Only one-letter codes can match. For example, roomCodes "FR" accepts "F" and "R" but not
		// "FR".
		if (room == null || room.length() != 1 || !roomCodes.contains(room)) {
			return false;
		}
		// A user in a game (non-zero game id) and the logged-in user are never challengeable. The
		// name comparison ignores case.
		if (user.getGameId() != 0L || user.getName().equalsIgnoreCase(myName)) {
			return false;
		}
		return !isFinishedMeijin(user, myMeijin, playedNames);
	}

	private static boolean isFinishedMeijin(MatchStatus user, int myMeijin, String[] playedNames) {
		// Applies only when the logged-in user has a meijin kind and the other user is in room
		// "M". Locale.US keeps the lower-casing independent of the device locale.
		return myMeijin != 0 && "M".equals(user.getRoomCode()) && playedNames != null
				&& Arrays.binarySearch(playedNames, user.getName().toLowerCase(Locale.US)) >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The view is inflated without a parent, so layout params on the XML root are not
			// applied.
			view = View.inflate(getContext(), R.layout.player_searched, null);
		}
		MatchStatus user = getItem(position);
		// Dimming follows the current rules even when setUsers kept every user.
		bindUserView(getContext(), view, user, !isChallengeable(user), myName, myMeijin, playedNames);
		return view;
	}

	/**
	 * Fills a player card (layout player_searched, also each players-list row): name; grade or
	 * title and rating; room (on the room colour) and wait state or "in play". The card root has
	 * android:onClick="challengeSpectate" and gets the user as its tag. unchallengeable dims the
	 * row (out of reach from the current room, or a meijin opponent already played).
	 */
	public static void bindUserView(Context context, View view, MatchStatus user, boolean unchallengeable,
			String myName, int myMeijin, String[] playedNames) {
		Resources res = context.getResources();
		((TextView) view.findViewById(R.id.name)).setText(user.getName());
		((TextView) view.findViewById(R.id.rating)).setText(
				user.getDisplayGrade(res) + " " + formatRating(user.getRating()));
		TextView stats = view.findViewById(R.id.stats);
		String state = user.getGameId() != 0L ? context.getString(R.string.InPlay)
				: Lanrinia24App.localizeValue(res, Lanrinia24App.WAIT_OPTIONS, R.array.rating_wait_states, "",
						String.valueOf(user.getWaitCode()));
		stats.setText(getRoomName(context, user.getRoomCode()) + " " + state);
		stats.setBackgroundColor(getRoomColor(res, user.getRoomCode()));
		view.setTag(user);
		// The user's own card and meijin opponents already played are disabled, so they cannot be
		// clicked. A null name never counts as mine.
		boolean mine = user.getName() != null && user.getName().equalsIgnoreCase(myName);
		view.setEnabled(!mine && !isFinishedMeijin(user, myMeijin, playedNames));
		// Only waiting users are dimmed; a user in a game stays at full opacity even when
		// unchallengeable.
		view.setAlpha(unchallengeable && user.getGameId() == 0L ? 0.5f : 1f);
	}

	/** Display name of a room code from R.array.premium_play_rooms_with_meijin (parallel to GAME_TYPES); "" if unknown. */
	public static String getRoomName(Context context, String room) {
		int index = Arrays.asList(Lanrinia24App.GAME_TYPES).indexOf(room);
		// The string array must list the rooms in GAME_TYPES order, with at least as many entries.
		return index >= 0 ? context.getResources().getStringArray(R.array.premium_play_rooms_with_meijin)[index] : "";
	}

	/** Colour of a room code from R.array.room_colors (parallel to GAME_TYPES); transparent if unknown. */
	public static int getRoomColor(Resources res, String room) {
		int index = Arrays.asList(Lanrinia24App.GAME_TYPES).indexOf(room);
		int[] colors = res.getIntArray(R.array.room_colors);
		// If the colour array is shorter, the rooms past its end get no colour instead of an
		// error.
		return index >= 0 && index < colors.length ? colors[index] : Color.TRANSPARENT;
	}

	/** Rating as shown in lists and cards. */
	public static String formatRating(int rating) {
		// Plain decimal with no grouping, so 1850 is shown as "1850".
		return Integer.toString(rating);
	}
}
