/*
 * Full-screen container for content pages: a menu fragment goes into the contentsFragmentTop
 * container through the child manager, and pages opened from it stack above it. Back first steps
 * back through a web page's history, then pops the back stack and resets the header title when no
 * page remains. The ONLY_HELP argument switches the title from Contents to HelpInquiry.
 * showDojoOnResume makes the next onResume open the Dojo page once.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;

public class ContentsFragment extends Fragment {

    private static final androidx.core.view.accessibility.d_2 logger =
            new androidx.core.view.accessibility.d_2(ContentsFragment.class);

    /**
     * Set by setShowDojoOnResume and cleared on the first onResume that sees it.
     */
    private boolean showDojoOnResume;

    /**
     * Replaces whatever fills fullScreen and records the step under "ContentsFragment", so Back
     * returns to the earlier screen.
     */
    static public void showHelpOnly(FragmentManager fm) {
        Bundle args = new Bundle();
        args.putBoolean("ONLY_HELP", true);
        ContentsFragment fragment = new ContentsFragment();
        fragment.setArguments(args);

        fragment.showDojoOnResume = false;

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fullScreen, fragment, null);
        transaction.addToBackStack("ContentsFragment");
        transaction.commit();
    }

    /**
     * Returns true when Back has been consumed. It returns false only when fm.popBackStackImmediate() is false, which
     * lets the caller go on with its default handling.
     */
    public final boolean updateTitle(FragmentManager fm) {
        try {
            if (!fm.popBackStackImmediate()) {
                return false;
            }
            // A page is still shown after the pop, so it keeps the header as it is.
            if (fm.findFragmentById(R.id.contentsFragmentTop) != null) {
                return true;
            }

            Bundle args = getArguments();
            boolean onlyHelp = (args != null) && args.getBoolean("ONLY_HELP");
            int titleId = onlyHelp ? R.string.HelpInquiry : R.string.Contents;

            View mainView = getView();
            String title = getString(titleId);
            TextView view = mainView.findViewById(R.id.title);
            if (view != null) {
                view.setText(title);
            }
            return true;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Closes every content page opened from the menu (the close button of a RETURN_BTN page), so
     * the menu shows again under its own title.
     */
    public final void resetContents(FragmentManager fm) {
        try {
            // Pops one entry at a time until the container is empty or the stack runs out; a
            // failed pop stops the loop and still resets the title.
            while (fm.findFragmentById(R.id.contentsFragmentTop) != null) {
                if (!fm.popBackStackImmediate()) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // When the manager refuses a pop, the title is left unchanged.
            return;
        }
        Bundle args = getArguments();
        boolean onlyHelp = (args != null) && args.getBoolean("ONLY_HELP");
        TextView view = getView().findViewById(R.id.title);
        if (view != null) {
            view.setText(getString(onlyHelp ? R.string.HelpInquiry : R.string.Contents));
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The instance, with its showDojoOnResume flag, survives configuration changes.
        setRetainInstance(true);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Bundle args = getArguments();
        boolean onlyHelp = (args != null) && args.getBoolean("ONLY_HELP");

        // The menu gets a fresh Bundle holding only ONLY_HELP, false when this fragment had no
        // arguments.
        args = new Bundle();
        args.putBoolean("ONLY_HELP", onlyHelp);
        Fragment menu = new ContentsFragment2();
        menu.setArguments(args);
        // A menu restored by the child manager (e.g. after a rotation) is kept, not doubled.
        if (manager.findFragmentByTag("ContentMenuFragment") == null) {
            transaction.add(R.id.contentsFragmentTop, menu, "ContentMenuFragment");
        }

        transaction.commit();
    }

    /**
     * Web history is used before the back stack, so Back inside a web page goes to the earlier
     * page instead of closing it.
     */
    public final boolean onBackPressed() {
        FragmentManager manager = getFragmentManager();

        boolean handled = false;
        Fragment fragment = manager.findFragmentById(R.id.contentsFragmentTop);
        if (fragment instanceof WebPageFragment) {
            WebPageFragment webFragment = (WebPageFragment) fragment;
            WebView webView = webFragment.webView;
            if ((webView != null) && webView.canGoBack()) {
                webFragment.webView.goBack();
                handled = true;
            }
        }
        if (handled) {
            return true;
        }

        handled = updateTitle(manager);
        return handled;
    }

    public final void setShowDojoOnResume() {
        showDojoOnResume = true;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contents_page, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (showDojoOnResume) {
            // Cleared before use so the Dojo page opens only once per request; it opens only if
            // the menu holds the container.
            showDojoOnResume = false;
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.contentsFragmentTop);
            if (fragment instanceof ContentsFragment2) {
                ((ContentsFragment2)fragment).showContent(
                        11,
                        getString(R.string.Dojo24), true);
            }
        } else {
            // An open page keeps the header, so the default title is set only over an empty
            // container.
            if (getChildFragmentManager().findFragmentById(R.id.contentsFragmentTop) != null) {
                return;
            }

            Bundle args = getArguments();
            boolean onlyHelp = (args != null) && args.getBoolean("ONLY_HELP");
            int titleId = onlyHelp ? R.string.HelpInquiry : R.string.Contents;

            View mainView = getView();
            String title = getString(titleId);
            TextView view = mainView.findViewById(R.id.title);
            if (view != null) {
                view.setText(title);
            }
        }
    }
}
