/*
 * Reacts to the challengeable-only switch on the players list. It stores the flag, then reloads
 * the list with the class currently chosen in the spinner, and may update the room status. The
 * flag is stored even while filterReset is set, but in that case nothing is reloaded.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;
import app.lanrinia.MatchStatus;

final class PlayersListCheckListener implements CompoundButton.OnCheckedChangeListener
{
  
  final PlayersListFragment fragment;
  
  PlayersListCheckListener(PlayersListFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    fragment.challengeableOnly = isChecked;
    if (fragment.filterReset) {
      return;
    }
    Lanrinia24App app = Lanrinia24App.getInstance();
    MatchStatus matchStatus = app.getMatchSession().getUser();
    
    PlayersListFragment.log.getClass();
    
    fragment.classIndex = ((Spinner)fragment.getView().findViewById(R.id.playersClass)).getSelectedItemPosition();
    PlayersListFragment.log.getClass();
    fragment.requestPlayers();
    
    // The status changes only when the filter is switched on while the user is in room L and
    // connected. It sets F in normal mode and R otherwise, with W as the second value.
    if ((isChecked) && (matchStatus != null) && (matchStatus.getRoomCode().equals("L")) && (app.isConnected()))
    {
      String code = app.isNormalMode() ? "F" : "R";
      
      FragmentActivity activity = fragment.getActivity();
      if ((activity instanceof MainActivity)) {
        ((MainActivity)activity).setRoomStatus(code, "W");
      }
    }
  }
}
