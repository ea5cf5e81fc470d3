/*
 * Fetches one game record in the background for a record list. doInBackground returns null for a
 * connection failure, an empty string when there is no record, and the game JSON text otherwise.
 * onPostExecute then runs on the main thread and picks its branch from that value: it either
 * reports the failure or saves the record and opens the watch page.
 */
package jp.brilavia.shogi24.fragments;

import android.os.AsyncTask;

import app.lanrinia.MatchPanel;
import app.net.ApiClient;
import app.render.KifuDatabase;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class RecordFetchTask extends AsyncTask<Void, Void, String>
{
    public RecordFetchTask(RecordListFragment2 fragment, MainActivity activity,
        MatchPanel user, String gameId)
    {
        super();
        this.fragment = fragment;
        this.activity = activity;
        this.user = user;
        this.gameIdText = gameId;
    }

    @Override
    protected final String doInBackground(Void[] params)
    {
        String gameId = this.gameIdText;
        RecordListFragment2 fragment = this.fragment;

        String num = gameId;
        // A single leading non-digit is dropped before parsing, so "A123" becomes 123, while "123"
        // is parsed as it is.
        if (Character.isDigit(gameId.charAt(0)) == false)
        {
            num = gameId.substring(1);
        }

        int id = 0;
        try
        {
            // A value that still does not parse leaves the id at 0, and the request is then made
            // with 0.
            id = Integer.parseInt(num);
        }
        catch (NumberFormatException e)
        {
        }

        // An IllegalStateException in this block counts as a connection failure, the same as a
        // null response. A JSONException counts as no record found.
        try
        {
            // The URL template is filled with the fragment's session id, its dojo and the numeric
            // id.
            String url = fragment.getString(R.string.record_get_url, fragment.jsessionId, fragment.dojo, Integer.valueOf(id));
            JSONObject json = ApiClient.fetchJson(url);
            if (json == null)
            {
                return null;
            }
            else if (json.optBoolean("result") == false)
            {
                return "";
            }
            return json.getJSONObject("game").toString();
        }
        catch (IllegalStateException e)
        {
            return null;
        }
        catch (JSONException e)
        {
        }
        return "";
    }

    @Override
    protected final void onPostExecute(String result)
    {
        RecordListFragment2 fragment = this.fragment;
        // Nothing is shown if the fragment has lost its activity by the time the fetch completes.
        if (fragment.getActivity() != null)
        {
            if (result == null)
            {
                OkDialogFragment.showMessage(fragment.getFragmentManager(), fragment.getString(R.string.TellReconnectForBadConnect));
            }
            else if (result.length() == 0)
            {
                OkDialogFragment.showMessage(fragment.getFragmentManager(), fragment.getString(R.string.NoKifuFound));
            }
            else
            {
                String gameId = this.gameIdText;
                MainActivity activity = this.activity;
                int[] types = KifuDatabase.getFaveAndType(activity, gameId);
                int type = 0;
                boolean isFavorite = false;
                // A null lookup means a new record, which is saved with type 0 and not marked as a
                // favorite. Otherwise a non-zero index 0 marks a favorite, and index 1 is reused
                // as the saved type.
                if (types != null)
                {
                    isFavorite = types[0] != 0;
                    type = types[1];
                }
                KifuDatabase.saveKif(activity, this.gameIdText, result, type, true);

                RecordListFragment2.openWatchPage(this.fragment, this.activity, user, result, this.gameIdText, isFavorite);
            }
        }
    }

    private final MainActivity activity;
    private final MatchPanel user;
    private String gameIdText;
    final RecordListFragment2 fragment;
}
