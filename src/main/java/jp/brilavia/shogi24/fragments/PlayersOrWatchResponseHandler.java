/*
 * Handles two kinds of login-channel replies, chosen by the action number. Action 0 fills the
 * players list and updates the main screen's dojo count. Any other action starts watching a game
 * on the watch page. Both branches remove this listener as soon as a reply arrives, so each
 * instance handles one reply. The stored fragment must be a PlayersListFragment for action 0 and a
 * WatchPageFragment otherwise.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ui.GameFormatter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.net.LoginResultListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlayersOrWatchResponseHandler extends LoginResultListener {
  
  public final int action;
  
  final Fragment fragment;
  
  public PlayersOrWatchResponseHandler(Fragment owner, String[] cmds, int action) {
    super(cmds);
    this.action = action;
    fragment = owner;
  }
  
  @Override
  public final void onResponse(JSONObject response)
  {
    switch (action)
    {
    case 0: 
    {
      PlayersListFragment plf = (PlayersListFragment)fragment;
      
      // The progress dialog with id 1 closes before parsing, so it closes even when the reply has
      // no user array.
      ProgressDialogFragment.dismissProgressById(plf.getChildFragmentManager(), 1);
      Lanrinia24App app = Lanrinia24App.getInstance();
      
      app.removeLoginListener(this);
      PlayersListFragment.log.getClass();
      JSONArray players;
      try
      {
        players = response.getJSONArray("user");
      }
      catch (JSONException ex)
      {
        // A reply without a user array leaves the list unchanged.
        return;
      }
      // numInDojo reads as 0 when missing; the same value becomes the main screen's entry user
      // count.
      plf.dojoRank = response.optInt("numInDojo");
      View view = plf.getView();
      // With no view, the reply is dropped after dojoRank is stored.
      if (view != null)
      {
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        
        TextView emptyView = (TextView)view.findViewById(android.R.id.empty);
        
        // The empty-list text follows the filter; with the challengeable-only filter on, an empty
        // list shows NoChallengeable.
        emptyView.setText(plf.challengeableOnly ? R.string.NoChallengeable : R.string.NoPlayer);
        
        String roomCode;
        // Room code for the adapter: F in normal mode, otherwise the saved room, with the lounge
        // command mapped to FRTM.
        if (app.isNormalMode())
        {
          roomCode = "F";
        }
        else
        {
          roomCode = app.getSavedRoom();
          if (plf.getString(R.string.CmdLounge).equals(roomCode)) {
            roomCode = "FRTM";
          }
        }
        // The adapter gets the players, the filter flag, the room code, and whether the reply's
        // block is MEIJIN.
        PlayersListFragment.log.getClass();
        ((GameFormatter)listView.getAdapter()).setUsers(players, plf.challengeableOnly, roomCode, "MEIJIN".equals(response.optString("block")));
        
        FragmentActivity activity = plf.getActivity();
        if ((activity instanceof MainActivity))
        {
          MainActivity mainActivity = (MainActivity)activity;
          // Only a MainActivity receives the count and the refresh calls.
          mainActivity.setEntryUserCount(plf.dojoRank);
          mainActivity.updateDojoInfo();
          mainActivity.refreshMyPage();
        }
      }
      break;
    }
    default:
    {
      WatchPageFragment.log.getClass();
      Lanrinia24App.getInstance().removeLoginListener(this);
      WatchPageFragment.log.getClass();
      JSONObject game;
      boolean playing;
      try
      {
        game = response.getJSONObject("game");
        // Both keys are required; getBoolean throws when playing is missing or is not a boolean.
        playing = response.getBoolean("playing");
      }
      catch (JSONException ex)
      {
        // On a malformed watch reply only the progress dialog is closed; gameEventListener is not
        // added.
        ProgressDialogFragment.dismissProgress(((WatchPageFragment
          )fragment).getChildFragmentManager());
        return;
      }
      // A missing blackName throws before onWatchReply runs; that failure, and any failure inside
      // onWatchReply, is only logged.
      try
      {
        ((WatchPageFragment
          )fragment).onWatchReply(game, playing, game
          .getString("blackName"));
        // Added only after onWatchReply succeeds, so a failed display never starts a watch listener.
        Lanrinia24App.getInstance().addLoginListener(
          ((WatchPageFragment
          )fragment).gameEventListener);
      }
      catch (Exception ex)
      {
        WatchPageFragment.log.getClass();
        androidx.core.view.accessibility.d_2.e(ex);
      }
      break;
    }
    }
  }
}
