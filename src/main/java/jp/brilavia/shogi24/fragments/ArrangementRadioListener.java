/*
 * Saves the arrangement picked in a radio group as the integer preference ArRd, read from the
 * checked button's tag.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.RadioGroup;

import jp.brilavia.shogi24.Lanrinia24App;

final class ArrangementRadioListener implements RadioGroup.OnCheckedChangeListener
{
  
  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // Stored instead when the tag holds some type other than Integer.
    int space = 400;
    try
    {
      space = (Integer) group.findViewById(checkedId)
                .getTag();
    } catch (ClassCastException ccex) {}
    Lanrinia24App.getInstance().putIntPref("ArRd", space);
  }
}
