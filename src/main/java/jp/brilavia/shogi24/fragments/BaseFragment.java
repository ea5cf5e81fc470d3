package jp.brilavia.shogi24.fragments;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {
    private WeakReference activityRef;
    /**
     * True only while an activity is attached, it is not finishing, and the reference saved in
     * onStart() still holds an object.
     */
    protected final boolean isActivityAlive() {
        Activity activity = getActivity();
        if (activity == null) return false;
        if (activity.isFinishing()) return false;
        if (activityRef == null) return false;
        if (activityRef.get() == null) return false;
        return true;
    }
    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // Kept weak so this fragment never holds the activity in memory after it is destroyed.
        activityRef = new WeakReference<>(activity);
    }
}
