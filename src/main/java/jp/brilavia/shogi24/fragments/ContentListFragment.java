/*
 * Builds a list of content items fetched as JSON for one category and shows a chosen item in a
 * detail fragment that is reused across calls. newInstance stores the JSON key names from the
 * category table in the arguments, and getBundleString reads them back. onAttach runs loadItems,
 * which empties items, sets a fresh adapter and starts a JsonFetchTask with an ArticleListCallback
 * bound to this fragment. A row click calls showPage with the item count, which fills the detail
 * fragment and pushes it onto the back stack. DetailClickListener calls showPage with a count of 0
 * to refresh the page already showing.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.brilavia.shogi24.R;
import app.net.JsonFetchTask;
import app.ui.PageNavigator;

public class ContentListFragment extends ListFragment {

    /**
     * Created on the first showPage call and reused after that, so every item is shown in the same
     * ScrollingTextFragment instance.
     */
    private ScrollingTextFragment detailFragment;
    /**
     * Passed to the detail fragment through loadText. DetailClickListener casts it back to
     * ReconnectListener to reach this fragment and load the next item.
     */
    private PageNavigator pageListener = new ReconnectListener(this);
    public JSONObject selectedAuthor;
    public JSONObject selectedColumn;
    /**
     * Replaced with an empty array by each loadItems call. Its indexes are the list positions used
     * by onListItemClick and the static getters.
     */
    JSONArray items;

    /**
     * Indexed by an image's "type" value: type 1 appends ".jpg", 2 ".gif", 3 ".png", and 0 appends
     * nothing, so it covers types 0 to 3.
     */
    private static final String[] IMAGE_EXTENSIONS = {
            "",
            ".jpg",
            ".gif",
            ".png"
    };

    // Per category: category name, text key, picture key, author key, column key (-1 if absent)
    private static final int[][] CATEGORY_COLUMNS = {
            {
                    R.string.category_column,
                    R.string.key_column_text,
                    R.string.key_column_picture,
                    R.string.key_column_author,
                    R.string.key_column_category
            },
            {
                    R.string.category_problem,
                    R.string.key_problem_text,
                    R.string.key_problem_picture,
                    -1,
                    -1
            },
            {
                    R.string.category_news,
                    R.string.key_news_text,
                    -1,
                    -1,
                    -1
            }
    };

    static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(ContentListFragment.class);

    /**
     * Fills the shared detail fragment with item "index" and adds it to the back stack only
     * when pageCount is above zero. A call with 0 refreshes a detail page that is already
     * showing. A null item or one without the text object does nothing.
     */
    static void showPage(final ContentListFragment fragment, int index, JSONObject itemJson, final int pageCount) {
        if (itemJson != null) {
            JSONObject textJson;
            JSONObject authorJson = null;
            try {
                // The text object is required: if it is missing, the method returns before the
                // detail fragment is created or changed.
                textJson = itemJson.getJSONObject(fragment.getBundleString("TEXT"));
            } catch (JSONException e2) {
                return;
            }
            try {
                // The author is read from items at index rather than from itemJson. A bad index or
                // a missing key leaves authorJson null, and the page still loads.
                authorJson = fragment.items.getJSONObject(index).getJSONObject(fragment.getBundleString("AUTH"));
            } catch (Exception e3) {
            }
            if (fragment.detailFragment == null) {
                fragment.detailFragment = new ScrollingTextFragment();
                // The page count is set only when the fragment is created. Later calls with
                // another count leave it unchanged.
                fragment.detailFragment.setPageCount(pageCount);
            }
            List<String> imageUrls = new ArrayList<>();
            // optJSONArray gives null when the key is absent. That includes a "PICT" argument
            // stored as null, which reads back as "", so such items get no image URLs.
            JSONArray images = itemJson.optJSONArray(fragment.getBundleString("PICT"));
            if (images != null && images.length() > 0) {
                try {
                    for (int i = 0; i < images.length(); i++) {
                        JSONObject image = images.getJSONObject(i);
                        String filename = image.getString("name");
                        int imageType = image.getInt("type");
                        // Each URL is built from the category name and the filename plus its
                        // extension, e.g. name "p5" with type 3 gives "p5.png". A JSONException in
                        // any entry ends the loop but keeps the URLs already added.
                        imageUrls.add(fragment.getString(R.string.jsamobile_problem_url, fragment.getBundleString("CATE"), filename + IMAGE_EXTENSIONS[imageType]));
                    }
                } catch (JSONException e4) {
                }
            }
            fragment.detailFragment.loadText(
                    fragment.pageListener,
                    index,
                    fragment.getString(R.string.jsamobile_user),
                    fragment.getString(R.string.jsamobile_password),
                    textJson,
                    authorJson,
                    imageUrls.toArray(new String[0])
            );
            // With 0 the loaded text replaces what the visible detail fragment shows, and no
            // transaction or back-stack entry is added.
            if (pageCount > 0) {
                FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.list_container, fragment.detailFragment, null);
                fragmentTransaction.addToBackStack("Contents2");
                // Allowing state loss lets the transaction commit even after the activity has
                // saved its state. The back-stack entry makes Back return to the list.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns null on any failure, such as an index out of range, a missing key or a null items.
     */
    static JSONObject getAuthorJson(ContentListFragment fragment, int i) {
        JSONObject jSONObject = null;
        try {
            return fragment.items.getJSONObject(i).getJSONObject(fragment.getBundleString("AUTH"));
        } catch (Exception e) {
            return jSONObject;
        }
    }

    static JSONObject getColumnJson(ContentListFragment contentListFragment, int i) {
        JSONObject jSONObject = null;
        try {
            return contentListFragment.items.getJSONObject(i).getJSONObject(contentListFragment.getBundleString("COLU"));
        } catch (Exception e) {
            return jSONObject;
        }
    }

    static JSONObject getTextJson(ContentListFragment fragment, int j) {
        JSONObject json = null;
        try {
            return fragment.items.getJSONObject(j).getJSONObject(fragment.getBundleString("TEXT"));
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * Returns "" when there are no arguments or the value is null, so the JSON lookups never
     * receive a null key.
     */
    private String getBundleString(String key) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return "";
        }
        String s = arguments.getString(key);
        return s != null ? s : "";
    }

    /**
     * Joins the first space-separated word of "family" and of "personal" with no separator, e.g.
     * "Ab Cd" and "Ef" give "AbEf". A missing field defaults to " " and so adds "".
     */
    public static String getDisplayName(JSONObject jSONObject) {
        StringBuilder stringBuilder = new StringBuilder();
        String str = "family";
        String family = jSONObject.optString(str, " ");
        int i = family.indexOf(" ");
        if (i != -1) {
            family = family.substring(0, i);
        }
        stringBuilder.append(family);
        String str2 = "personal";
        family = jSONObject.optString(str2, " ");
        i = family.indexOf(" ");
        if (i != -1) {
            family = family.substring(0, i);
        }
        stringBuilder.append(family);
        return stringBuilder.toString();
    }

    /**
     * Always uses row 0 of the table. Entries of -1 fail the "> 0" tests and are stored as null,
     * which getBundleString later turns into "".
     */
    public static ContentListFragment newInstance(FragmentActivity activity) {
        ContentListFragment fragment = new ContentListFragment();
        int c = 0;
        int[] array = CATEGORY_COLUMNS[c];

        String title = activity.getString(array[c]);
        int c2  = 1;
        String content = activity.getString(array[c2]);

        String coverImage = null;
        int c3 = 2;
        if (array[c3] > 0) {
            coverImage = activity.getString(array[c3]);
        }

        String authorName = null;
        int c6 = 3;
        if (array[c6] > 0) {
            authorName = activity.getString(array[c6]);
        }

        String describe = null;
        int c5 = 4;
        if (array[c5] > 0) {
            describe = activity.getString(array[c5]);
        }

        Bundle bundle = new Bundle();
        bundle.putString("CATE", title);
        bundle.putString("TEXT", content);
        bundle.putString("PICT", coverImage);
        bundle.putString("AUTH", authorName);
        bundle.putString("COLU", describe);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onListItemClick(ListView l, View v, int pageIndex, long id) {
        // optJSONObject gives null for a position outside items, and showPage then does nothing.
        // The count passed is at least 1 whenever a row exists, so the detail page is pushed.
        JSONObject pageJson = items.optJSONObject(pageIndex);
        int pageCount = items.length();
        showPage(this, pageIndex, pageJson, pageCount);
    }

    @Override  // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because loading starts on every attach, a fragment that is attached again fetches its
        // list again.
        loadItems();
    }

    @Override  // androidx.fragment.app.Fragment
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jsonlist, container, false);
        view.findViewById(R.id.btn_list_update)
                .setOnClickListener(new ActionClickListener2(7, this));
        WebPageFragment.bindBackboard(view);
        return view;
    }

    public final JSONObject getItemJson(int index) {
        return items.optJSONObject(index);
    }

    public final void loadItems() {
        ProgressDialogFragment.showMessage(this.getFragmentManager(), getString(R.string.Connecting));
        // Items are emptied and the adapter replaced before the fetch starts, so each load begins
        // with an empty list.
        this.items = new JSONArray();
        this.setListAdapter(new ArticleListAdapter(this));
        final ArticleListCallback callback = new ArticleListCallback(this);
        final JsonFetchTask jsonFetchTask = new JsonFetchTask(callback);

        String url = getString(R.string.jsamobile_server_url, getBundleString("CATE"));
        String username = getString(R.string.jsamobile_user);
        String password = getString(R.string.jsamobile_password);
        // The task receives its parameters in a fixed order: URL, user name, password.
        jsonFetchTask.execute(new String[]{url, username, password});
    }
}
