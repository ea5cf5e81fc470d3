/*
 * Receives the article-list download result for a ContentListFragment and stores the "data" array
 * into the fragment's items. It then closes the progress dialog and redraws the list. Every branch
 * of both the result path and the failure path leaves items non-null, falling back to an empty
 * array when the data is missing.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;

import app.net.JsonCallback;
import app.ui.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ArticleListCallback implements JsonCallback
{
    ArticleListCallback(ContentListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(JSONObject result)
    {

        if (result == null)
        {
            fragment.items = new JSONArray();
        }
        else
        {
            try
            {
                fragment.items = result.getJSONArray("data");
            }
            catch (JSONException e)
            {
                fragment.items = new JSONArray();
            }
        }

        // A null manager means the fragment is not attached, so the items are still updated but no
        // dialog or view work is done.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null)
        {
            ProgressDialogFragment.dismissProgress(fragmentManager);
            // Running pending transactions applies the dismissal at once, before the list is
            // redrawn.
            fragmentManager.executePendingTransactions();
            // An IllegalStateException from getListView is swallowed, which leaves the list as it
            // is.
            try
            {
                AbsListView listView = fragment.getListView();

                if (listView != null)
                {
                    listView.invalidateViews();
                }
            }
            catch (IllegalStateException e)
            {
            }
        }
    }

    public final void onFailure()
    {

        FragmentActivity activity = fragment.getActivity();
        if (activity != null)
        {
            // The toast is shown only while the fragment has an activity, but the items are reset
            // either way.
            UiHelper.showToast(activity, R.string.DownloadArticleFailByMemory);
        }
        fragment.items = new JSONArray();

        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null)
        {
            ProgressDialogFragment.dismissProgress(fragmentManager);
            fragmentManager.executePendingTransactions();
            try
            {
                AbsListView listView = fragment.getListView();

                if (listView != null)
                {
                    listView.invalidateViews();
                }
            }
            catch (IllegalStateException e)
            {
            }
        }
    }

    final ContentListFragment fragment;
}
