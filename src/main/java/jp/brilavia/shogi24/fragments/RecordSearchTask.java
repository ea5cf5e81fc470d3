/*
 * Runs a record search off the main thread and opens the result list. doInBackground builds the
 * search URL from the cached user name, four caller values and the two encoded names, fetches
 * JSON, and turns a server error into a message object; on success it counts wins, losses and
 * draws. onPostExecute shows a message for a failed, error or empty result, and otherwise opens a
 * RecordListFragment2 with the JSON, the counts and the form labels.
 */
package jp.brilavia.shogi24.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

import app.net.ApiClient;
import app.render.GameSummary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecordSearchTask extends AsyncTask
{
	final RecordSearchFragment fragment;

	private String playerName;
	private String opponentName;
	private int[] stats;

	/**
	 * Must be built while the fragment is attached, since it reads the fragment's manager and
	 * strings to show the progress dialog; a null player or opponent throws here.
	 */
	public RecordSearchTask(RecordSearchFragment fragment, CharSequence player, CharSequence opponent)
	{
		this.fragment = fragment;
		ProgressDialogFragment.showMessage(fragment.getFragmentManager(), fragment.getString(R.string.Searching));

		stats = null;
		playerName = player.toString();
		opponentName = opponent.toString();
	}

	@Override
	@SuppressWarnings("boxing")
	protected final Object doInBackground(Object[] params)
	{
		// params holds four values spliced into the search URL around the two names; callers must
		// pass at least four or params[3] throws.

		final Lanrinia24App app = Lanrinia24App.getInstance();
		final String user_name = RecordSearchFragment.getCachedUserName(fragment, app);
		// Without a user name no request is made; the null result makes onPostExecute report a bad
		// connection.
		if (TextUtils.isEmpty(user_name))
			return null;

		final JSONObject json =
			ApiClient.fetchJson(app.getString(R.string.record_search_url,
				user_name, params[0], params[1], Uri.encode(playerName), Uri.encode(opponentName), params[2], params[3]));
		if (json == null)
			return null;

		if (!json.optBoolean("result")) {
			final JSONArray error = json.optJSONArray("error");
			// Errors are scanned from last to first, and entries that fail to parse are skipped. A
			// SEARCH/NAME_NO_EXIST entry returns the no-user message, unless getString throws
			// because the fragment is detached, in which case the scan goes on.
			for (int i = (error != null ? error.length() : 0);  --i >= 0; ) {
				try {
					final JSONObject e = error.getJSONObject(i);
					if (e.getString("kind").equals("SEARCH")
					 && e.getString("value").equals("NAME_NO_EXIST")) {
						try {
							return new JSONObject().put("message", fragment.getString(R.string.NoUserFound2));
						} catch (IllegalStateException ex) {
							continue;
						}
					}
				} catch (JSONException ex) {
					continue;
				}
			}
			// Any other failure, including an absent or empty error array, becomes the generic
			// server-error message.
			try {
				return new JSONObject().put("message", app.getString(R.string.SearchServerError));
			} catch (JSONException e) {
				return new JSONObject();
			}
		} else {
			final JSONArray list = json.optJSONArray("games");
			if (list != null && list.length() != 0) {
				// wins, losses, draws, total
				stats = new int[] { 0, 0, 0, list.length() };
				for (int i = list.length(); --i >= 0; ) {
					final JSONObject game;
					final String winner;
					try {
						game = list.getJSONObject(i);
						winner = GameSummary.getWinnerName(game);
					} catch (JSONException e) {
						continue;
					}
					if (winner == null)
						continue;
					// The total counts every game, even ones skipped above. Example with player
					// name abc: winners ABC, xyz and an empty string give {1, 1, 1, 3}, while a
					// game whose winner is null adds only to the total.
					if (playerName.equalsIgnoreCase(winner))
						stats[0] = stats[0] + 1;
					else
					if (winner.length() > 0)
						stats[1] = stats[1] + 1;
					else
						stats[2] = stats[2] + 1;
				}
			}
		}

		return json;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		final JSONObject json = (JSONObject) result;
		final RecordSearchFragment self = fragment;
		final FragmentManager manager = self.getFragmentManager();
		if (manager == null)
			return;

		ProgressDialogFragment.dismissProgress(manager);

		if (json == null) {
			OkDialogFragment.showMessage(manager, self.getString(R.string.TellReconnectForBadConnect));
			return;
		}

		// The no-user or server-error message from doInBackground is shown instead of the list.
		final String message = json.optString("message");
		if (!TextUtils.isEmpty(message)) {
			OkDialogFragment.showMessage(manager, message);
			return;
		}
		final JSONArray list = json.optJSONArray("games");
		if (list == null || list.length() == 0) {
			OkDialogFragment.showMessage(manager, self.getString(R.string.NoKifuFound));
			return;
		}

		final View base = self.getView();
		if (base == null)
			return;

		// getSelectedView may return null or a view that is not a TextView; either case yields an
		// empty name below.
		final View dojo = ((Spinner) base.findViewById(R.id.whichDojo)).getSelectedView();
		final View room = ((Spinner) base.findViewById(R.id.whichRoom)).getSelectedView();
		final TextView since = (TextView) base.findViewById(R.id.since);
		final TextView until = (TextView) base.findViewById(R.id.until);

		final String span = new StringBuilder(since.getText())
			.append(self.getString(R.string.FromTo)).append(until.getText()).toString();

		// The list opens in the parent fragment's child manager, replacing recordFragmentTop and
		// adding a back-stack entry; commitAllowingStateLoss lets the commit go ahead even after
		// state is saved.
		final FragmentManager topMost = self.getParentFragment().getChildFragmentManager();

		final String title = self.getString(R.string.SearchResult);
		final String player = playerName;
		final String opponent = opponentName;
		final int[] statistics = stats;
		final String dojoName = (dojo instanceof TextView) ? ((TextView) dojo).getText().toString() : "";
		final String roomName = (room instanceof TextView) ? ((TextView) room).getText().toString() : "";

		final Fragment fragment = new RecordListFragment2();

		final Bundle arguments = new Bundle();
		arguments.putString("TITLE", title);
		arguments.putString("LIST", json.toString());
		// These three keys are put only when counts exist, which needs a non-empty games array;
		// PLAYER0 holds the opponent name.
		if (statistics != null) {
			arguments.putString("PLAYER", player);
			arguments.putString("PLAYER0", opponent);
			arguments.putIntArray("STATS", statistics);
		}
		arguments.putString("DOJO_NAME", dojoName);
		arguments.putString("ROOM_NAME_KEY", roomName);
		arguments.putString("SPAN", span);

		fragment.setArguments(arguments);

		final FragmentTransaction ft = topMost.beginTransaction();
		ft.replace(R.id.recordFragmentTop, fragment, null);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
}
