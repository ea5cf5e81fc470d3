/*
 * Applies a spinner selection to a PlayersListFragment by storing the position as its classIndex
 * and requesting players, except while classIndex is -1, which makes it ignore selections and stay
 * -1.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemSelectedListener implements
        AdapterView.OnItemSelectedListener {
    final PlayersListFragment fragment;
    SpinnerItemSelectedListener(PlayersListFragment f) {
        fragment = f;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent,
            View view, int position, long id) {
        if (fragment.classIndex==-1) {
            return;
        }
        fragment.classIndex = position;
        fragment.requestPlayers();
        androidx.core.view.accessibility.d_2.d();
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}
}
