package jp.brilavia.shogi24.fragments;

import android.view.View;

/**
 * An action of 0 steps the navigator back by one; any other action runs onAction.
 */
final class ButtonClickListener implements View.OnClickListener
{
  
  public final int action;
  
  final GameFragment owner;
  
  public ButtonClickListener(GameFragment owner, int action)
  {
    this.action = action;
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View v)
  {
    switch (action)
    {
    case 0: 
      if (owner.D0()) {
        owner.navigator.moveBy(-1);
      }
      break;
    default: 
      // The action is skipped while the owner reports busy, so repeated taps during work are
      // dropped.
      if ((!owner.D0()) || (owner.isBusy())) {
        break;
      }
      owner.onAction();
    }
  }
}
