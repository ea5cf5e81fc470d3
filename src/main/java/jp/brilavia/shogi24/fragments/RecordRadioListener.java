/*
 * Reloads a record list whenever its radio group selection changes, passing the newly checked
 * button id to RecordListFragment2.reloadGames.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.RadioGroup;

final class RecordRadioListener implements RadioGroup.OnCheckedChangeListener
{
    RecordRadioListener(RecordListFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int radioButtonId)
    {
        RecordListFragment2.reloadGames(this.fragment, radioButtonId);
    }

    final RecordListFragment2 fragment;
}
