/*
 * Handles the two detail-page buttons: action 0 scrolls to the top and loads the next list item
 * into the same detail fragment, and any other action toggles the expanded state and reapplies it.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;

import org.json.JSONObject;

import app.ui.PageNavigator;

final class DetailClickListener implements View.OnClickListener {
    public final int action;
    final ScrollingTextFragment fragment;

    public DetailClickListener(ScrollingTextFragment scrollingTextFragment, int i)
    {
        action = i;
        fragment =  scrollingTextFragment;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(action) {
            case 0: {
                // move on to the next item
                fragment.scrollView.scrollTo(0, 0);
                fragment.showingQuestion = true;
                 PageNavigator pageNavigator = fragment.pageNavigator;
                 // The index is increased before the lookup. Past the last item, getItemJson gives
                 // null and showPage does nothing, but currentIndex still grows.
                 int currentIndex = ++fragment.currentIndex;
                 ContentListFragment backNav = ((ContentListFragment) ((ReconnectListener) pageNavigator).fragment);
                 JSONObject itemJson = backNav.getItemJson(currentIndex);
                 // A count of 0 refreshes the visible page without adding a back-stack entry.
                 ContentListFragment.showPage(backNav, currentIndex, itemJson, 0);
                 fragment.updateViews();

                ScrollingTextFragment.logger.getClass();
                return;
            }

            default:
            {
                // Any action other than 0 ends up here.
                fragment.expanded ^= true;
                fragment.updateViews();
                ScrollingTextFragment.applyExpandState(fragment);
                return;
            }
        }
    }
}
