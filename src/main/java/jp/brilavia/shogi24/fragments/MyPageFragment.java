/*
 * Fills the my-page screen from a MatchPanel for profile and totals, and from the app for today's
 * counts and account state. showUserInfo writes the profile fields and then calls
 * updateAccountViews, which refreshAccount also calls alone to redo only the daily and account
 * part. guestFlag selects the layout: nonzero shows remaining guest games and a get-premium label,
 * zero shows the premium date and an extend label. The free-account button appears only when the
 * flag is 1.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import app.lanrinia.MatchPanel;

public class MyPageFragment extends Fragment {

    private static final androidx.core.view.accessibility.d_2 logger =
            new androidx.core.view.accessibility.d_2(MyPageFragment.class);

    private static void updateAccountViews(View mainView, Lanrinia24App app, int guestFlag) {
        // Indexes 0, 1 and 2 are written to today's win, loss and draw fields in that order, so
        // the array needs at least three entries.
        int[] counts = app.splitDailyBits();
        TextView view = (TextView) mainView.findViewById(R.id.todayWinCount);
        view.setText(Integer.toString(counts[0]));
        view = (TextView) mainView.findViewById(R.id.todayLoseCount);
        view.setText(Integer.toString(counts[1]));
        view = (TextView) mainView.findViewById(R.id.todayDrawCount);
        view.setText(Integer.toString(counts[2]));

        TextView accountRemaining = (TextView) mainView.findViewById(R.id.accountRemaining);
        // The view is a Button, held as a TextView since only its text changes.
        TextView accountAcquireButton = (Button) mainView.findViewById(R.id.accountAcquireButton);
        if (guestFlag != 0) {
            accountRemaining.setText(app.getString(R.string.TodayGameRemainLimit,
                    app.getRemainingGuestGames()));
            accountAcquireButton.setText(app.getString(R.string.GetPremium));
        } else {
            accountRemaining.setText(app.getString(R.string.PremiumDate,
                    AccountInfoActivity.formatDate(Lanrinia24App.getInstance().getPenaltyTime())));
            accountAcquireButton.setText(app.getString(R.string.PremiumDateExpand));
        }
        View freeAccountButton = mainView.findViewById(R.id.freeAccountButton);
        freeAccountButton.setVisibility((guestFlag == 1)
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns quietly before the view exists. session must be non-null, since its getters are
     * called directly.
     */
    public final void showUserInfo(MatchPanel session, int guestFlag) {
        View mainView = getView();
        if (mainView == null) {
            return;
        }

        TextView view = (TextView) mainView.findViewById(R.id.personal_title);
        view.setText(session.getTitle());
        view = (TextView) mainView.findViewById(R.id.myAccount);
        view.setText(session.getName());
        view = (TextView) mainView.findViewById(R.id.myLocality);
        view.setText(session.getLocality());
        String level = session.getGradeName(mainView.getResources());
        view = (TextView) mainView.findViewById(R.id.myLevel);
        // A missing grade name shows "-".
        view.setText((level != null) ? level : "-");
        view = (TextView) mainView.findViewById(R.id.myRating);
        view.setText(Integer.toString(session.getRating()));
        view = (TextView) mainView.findViewById(R.id.highRating);
        view.setText(Integer.toString(session.getBestRating()));
        view = (TextView) mainView.findViewById(R.id.myWinCount);
        view.setText(Integer.toString(session.getWins()));
        view = (TextView) mainView.findViewById(R.id.myLoseCount);
        view.setText(Integer.toString(session.getLosses()));
        view = (TextView) mainView.findViewById(R.id.myDrawCount);
        view.setText(Integer.toString(session.getDraws()));

        Lanrinia24App app = Lanrinia24App.getInstance();
        TextView myWinningRate = (TextView) mainView.findViewById(R.id.myWinningRate);
        // The rate comes already computed from the session and is only formatted here.
        myWinningRate.setText(
                app.getString(R.string.FormatWinRate, session.getWinRate()));

        updateAccountViews(mainView, app, guestFlag);
    }

    public final void refreshAccount(int guestFlag) {
        View mainView = getView();
        if (mainView == null) {
            return;
        }
        updateAccountViews(mainView, Lanrinia24App.getInstance(), guestFlag);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are attached once at inflation, and each one receives this fragment.
        View mainView = inflater.inflate(R.layout.my_page, container, false);
        View text = mainView.findViewById(R.id.openBlacklist);
        text.setOnClickListener(new ActionClickListener(8, this));
        text = mainView.findViewById(R.id.openSettings);
        text.setOnClickListener(new FragmentClickListener(9, this));
        View button = mainView.findViewById(R.id.freeAccountButton);
        button.setOnClickListener(new ActionClickListener2(8, this));
        return mainView;
    }
}
