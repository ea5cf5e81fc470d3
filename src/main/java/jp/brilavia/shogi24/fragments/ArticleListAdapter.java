/*
 * Adapts the articles in the fragment's items array to list rows, each with a date line and a
 * title. getItem does more than look up: it stores the author and column for that position into
 * the fragment's selectedAuthor and selectedColumn. getView calls getItem first and then reads
 * those fields to build the date line. The first row is coloured blue, and the other rows are
 * coloured by the column's sort order.
 */
package jp.brilavia.shogi24.fragments;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

import org.json.JSONObject;

final class ArticleListAdapter extends BaseAdapter
{
    ArticleListAdapter(ContentListFragment f)
    {
        super();
        this.fragment = f;
    }

    @Override
    public final int getCount()
    {
        // The row count follows the fragment's items array, which ArticleListCallback replaces
        // with an empty array on failure, so the list then shows no rows.
        return this.fragment.items.length();
    }

    @Override
    public final Object getItem(int position)
    {
        // These assignments are side effects that getView relies on, and each call overwrites the
        // selection left by the previous position.
        fragment.selectedAuthor = ContentListFragment.getAuthorJson(fragment, position);
        fragment.selectedColumn = ContentListFragment.getColumnJson(fragment, position);
        ContentListFragment.LOG.getClass();

        return ContentListFragment.getTextJson(this.fragment, position);
    }

    @Override
    public final long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is reused as it is, so each branch below must set both text views.
        View view = convertView == null ? View.inflate(parent.getContext(), R.layout.date_and_title, null) : convertView;

        JSONObject json = (JSONObject) getItem(position);
        TextView date = (TextView) view.findViewById(R.id.date);
        TextView title = (TextView) view.findViewById(R.id.title);

        if (json != null)
        {
            String articleDate = json.optString("start_date");
            // Only the part before the first space is kept, so a value of the form "day time"
            // shows just "day".
            int idx = articleDate.indexOf(" ");
            if (idx != -1)
            {
                articleDate = articleDate.substring(0, idx);
            }
            if (this.fragment.selectedAuthor == null || this.fragment.selectedColumn == null)
            {
                date.setText(articleDate);
                date.setTextColor(position == 0 ? Color.BLUE : Color.BLACK);
            }
            else
            {
                String articleText;
                // A column without a name contributes a single space to the line.
                if (!this.fragment.selectedColumn.has("name"))
                {
                    articleText = " ";
                }
                else
                {
                    articleText = this.fragment.selectedColumn.optString("name");
                    idx = articleText.indexOf(" ");
                    if (idx != -1)
                    {
                        articleText = articleText.substring(0, idx);
                    }
                }

                int sortOrder = this.fragment.selectedColumn.optInt("sort_order", -1);
                // The line reads the start date, the column name cut at its first space, a
                // full-width colon, and then the author's display name.
                date.setText(articleDate + " " + articleText + "：" + ContentListFragment.getDisplayName(this.fragment.selectedAuthor));
                if (position == 0)
                {
                    date.setTextColor(Color.BLUE);
                }
                else
                {
                    // Sort order 1 is gray, 2 is green and 3 is red. Order 4, any other value and
                    // a missing key (read as -1) are all black.
                    switch (sortOrder)
                    {
                        case 1:
                        {
                            date.setTextColor(Color.GRAY);
                            break;
                        }

                        case 2:
                        {
                            date.setTextColor(Color.GREEN);
                            break;
                        }

                        case 3:
                        {
                            date.setTextColor(Color.RED);
                            break;
                        }

                        case 4:
                        {
                            date.setTextColor(Color.BLACK);
                            break;
                        }

                        default:
                        {
                            date.setTextColor(Color.BLACK);
                            break;
                        }
                    }
                }
            }
            title.setText(json.optString("title"));
        }
        else
        {
            date.setText(" ");
            title.setText(" ");
        }
        return view;
    }

    final ContentListFragment fragment;
}
