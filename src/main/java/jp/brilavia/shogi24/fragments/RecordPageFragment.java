/*
 * Hosts the record page. Its top container starts with a RecordButtonsFragment, added under the
 * tag "RecordSelectionFragment" each time the view is created. refreshRecordFragment asks the
 * fragment now in that container to refresh its games, but only when that fragment is a
 * RecordListFragment2, so it does nothing while the buttons are shown.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;

public class RecordPageFragment extends Fragment implements View.OnClickListener
{

    @Override
    public final void onClick(View view)
    {
        logger.getClass();
    }
    
    public final void refreshRecordFragment()
    {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.recordFragmentTop);
        if (fragment instanceof RecordListFragment2)
        {
            RecordListFragment2 recordListFragment = (RecordListFragment2) fragment;
            recordListFragment.refreshGames();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        logger.getClass();

        return inflater.inflate(R.layout.record_page, container, false);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState)
    {
        // The child manager is used so the added fragment is kept and restored with this page
        // rather than with the activity.
        FragmentManager fragmentManager = getChildFragmentManager();
        
        // Put the record selection fragment into the top container.
        FragmentTransaction trans = fragmentManager.beginTransaction();
        Fragment fragment = new RecordButtonsFragment();
        trans.add(R.id.recordFragmentTop, fragment, "RecordSelectionFragment");
        trans.commit();
    }

    private static final androidx.core.view.accessibility.d_2 logger = new androidx.core.view.accessibility.d_2(RecordPageFragment.class);
}
