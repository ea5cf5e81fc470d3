/*
 * Shows one notice line that counts down the minutes to maintenance or the days to premium expiry,
 * and refreshes itself by posting countdownTask on that view. scheduleUpdate keeps only the
 * earliest pending refresh, tracked in nextUpdateTime. ChangeRoomButtonFragment can run
 * countdownTask from outside, and onStop removes pending posts so nothing runs while stopped.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;

public class MaintenanceCountFragment extends BaseFragment {

    private static final androidx.core.view.accessibility.d_2 logger =
            new androidx.core.view.accessibility.d_2(MaintenanceCountFragment.class);

    /**
     * Uptime in milliseconds of the earliest refresh posted; 0 means none yet.
     */
    private long nextUpdateTime = 0;

    /**
     * With a refresh pending at now+30000, a request of 60000 is skipped, while 10000 is posted
     * and becomes the new target. The earlier post is not cancelled and still runs.
     */
    private void scheduleUpdate(View view, long millisecondsInFuture) {
        long now = SystemClock.uptimeMillis();
        long nextTime = now + millisecondsInFuture;
        // 予約済みの更新がまだ先にあり、それより遅い更新なら予約し直さない
        if ((nextUpdateTime < now) || (nextTime < nextUpdateTime)) {
            nextUpdateTime = nextTime;
            view.postDelayed(countdownTask, millisecondsInFuture);
        }
    }

    /**
     * Goes through the guarded refresh (premium notice, or hide when no maintenance is within the
     * hour) before updateMaintenanceNotice.
     */
    public final Runnable countdownTask = new MaintenanceRefreshTask(1, this);

    final boolean hasView() {
        return getView() != null;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.maintenance_counter, container, false);
        return mainView;
    }

    public final void updateMaintenanceNotice() {
        if (!isActivityAlive() || !hasView()) {
            return;
        }

        View maintenance = getView().findViewById(R.id.maintenanceNotice);
        Lanrinia24App application = Lanrinia24App.getInstance();
        long remains = application.getTimeUntilMaintenance();
        maintenance.setVisibility(View.VISIBLE);
        // At 0 the notice shows the maintenance text and is checked again every minute.
        if (remains == 0) {
            ((TextView) maintenance).setText(R.string.AlertRegistrationNGReasonMaintenance);
            scheduleUpdate(maintenance, 60000L);
            application.scheduleDelayed(null, 60000L);
        } else {
            // For remains 125000, m is 2 and the next refresh is in 125000 - 120000 + 1000 = 6000
            // ms, just after the count drops to 1 minute.
            long m = remains / 60000;
            ((TextView) maintenance).setText(getString(R.string.MaintenanceBeforeMinutes, m));
            scheduleUpdate(maintenance, (remains - m * 60000) + 1000);
        }
        // Tapping the notice shows the maintenance schedule of both dojos.
        maintenance.setOnClickListener(new ActionClickListener(7, this));
    }

    /**
     * When expire < limit, the countdown stops, the guest flag is set to 2, a MainActivity's user
     * count is updated, and the OK/Cancel dialog with id 201 is shown. Otherwise the notice shows
     * whole days left.
     */
    public final void updatePremiumNotice(long expire, long limit, long remains) {
        if (!isActivityAlive()) {
            return;
        }

        View premium = getView().findViewById(R.id.maintenanceNotice);
        if (premium == null) {
            return;
        }

        if (expire < limit) {
            premium.setOnClickListener(null);
            premium.removeCallbacks(countdownTask);

            Lanrinia24App.getInstance().setGuestFlag(2);

            if (isActivityAlive()) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).updateMyPageUserCount(2);
                }

                OkCancelDialogFragment.showById(activity.getSupportFragmentManager(), 201,
                        getString(R.string.PremiumWarningAlertTitle),
                        getString(R.string.AskPostponePremiumLimit),
                        false);
            }
            return;
        }

        // One day is 86400000 ms: e.g. 90000000 gives 1 day, and anything under 86400000 gives 0,
        // which shows the "today" text.
        long days = remains / (24 * 60 * 60 * 1000);
        premium.setVisibility(View.VISIBLE);
        String text;
        if (0 < days) {
            text = getString(R.string.PremiumExpireBeforeDay, days);
        } else {
            text = getString(R.string.PremiumExpireToday);
        }
        ((TextView) premium).setText(text);
        // Refreshes at most hourly, sooner when less than an hour remains.
        scheduleUpdate(
                premium, Math.min(remains, 3600000L));
        if (isActivityAlive() && (getActivity() instanceof MainActivity)) {
            // Opens the premium page (account info), unless a resume wait would be interrupted.
            premium.setOnClickListener(new FragmentClickListener(8, this));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        View mainView = getView();
        if (mainView == null) {
            return;
        }
        View maintenance = mainView.findViewById(R.id.maintenanceNotice);
        if (maintenance == null) {
            return;
        }
        // Pending posts sit on this view, so removing them here stops refreshes while the screen
        // is stopped.
        maintenance.removeCallbacks(countdownTask);
    }
}
