/*
 * Click handler for game screen buttons. Action 0 seeks the game controller by -1 and refreshes,
 * and any other action runs the fragment's onAction.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;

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
      if (owner.isActivityAlive()) {
        owner.gameController.seekByAndRefresh(-1);
      }
      break;
    default: 
      // Other actions are skipped while the fragment is busy; action 0 only needs a live activity.
      if ((!owner.isActivityAlive()) || (owner.isBusy())) {
        break;
      }
      owner.onAction();
    }
  }
}
