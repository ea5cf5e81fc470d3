package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import adapters.GameFormatter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import command.CommandListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles either the players list reply (action 0) or the watch game reply (any other action) for
 * the fragment it was given.
 */
final class PlayersOrWatchResponseHandler extends CommandListener {
  
  public final int action;
  
  final Fragment fragment;
  
  public PlayersOrWatchResponseHandler(Fragment frgmt, String[] cmds, int action) {
    this.action = action;
    fragment = frgmt;
    super(cmds);
  }
  
  @Override
  public final void onCommand(JSONObject rs)
  {
    switch (action)
    {
    case 0: 
    {
      PlayersListFragment plf = (PlayersListFragment)fragment;
      
      ProgressDialogFragment.dismissProgressById(plf.n(), 1);
      Lanrinia24App app = Lanrinia24App.getInstance();
      
      // One-shot: unregistered before parsing, so a reply without "user" is never retried.
      app.removeCommandListener(this);
      PlayersListFragment.logger.getClass();
      JSONArray players;
      try
      {
        players = rs.getJSONArray("user");
      }
      catch (JSONException ex)
      {
        return;
      }
      // A missing numInDojo gives 0.
      plf.playerCount = rs.optInt("numInDojo");
      View view = plf.B();
      // The view can be gone if the fragment was destroyed before the reply came; the count is
      // stored anyway.
      if (view != null)
      {
        ListView listView = (ListView)view.findViewById(android.R.id.list);
        
        TextView emptyView = (TextView)view.findViewById(android.R.id.empty);
        
        emptyView.setText(plf.challengeableOnly ? R.string.NoChallengeable : R.string.NoPlayer);
        
        String roomCode;
        // Free rooms use "F"; the lounge command code is mapped to "FRTM" and other rooms pass
        // their code through.
        if (app.isFreeRoom())
        {
          roomCode = "F";
        }
        else
        {
          roomCode = app.getRoomCode();
          if (plf.z(R.string.CmdLounge).equals(roomCode)) {
            roomCode = "FRTM";
          }
        }
        PlayersListFragment.logger.getClass();
        ((GameFormatter)listView.getAdapter()).setUsers(players, plf.challengeableOnly, roomCode, "MEIJIN".equals(rs.optString("block")));
        
        FragmentActivity activity = plf.k();
        // The title count is only shown when the host is MainActivity.
        if ((activity instanceof MainActivity))
        {
          MainActivity mainActivity = (MainActivity)activity;
          mainActivity.setPlayerCount(plf.playerCount);
          mainActivity.updateTitle();
          mainActivity.refreshViews();
        }
      }
      break;
    }
    default:
    {
      WatchPageFragment.logger.getClass();
      Lanrinia24App.getInstance().removeCommandListener(this);
      WatchPageFragment.logger.getClass();
      JSONObject game;
      boolean playing;
      try
      {
        game = rs.getJSONObject("game");
        playing = rs.getBoolean("playing");
      }
      catch (JSONException ex)
      {
        // On a malformed watch reply only the progress dialog is closed; watchHandler is not
        // added.
        ProgressDialogFragment.dismissProgress(((WatchPageFragment
          )fragment).n());
        return;
      }
      try
      {
        ((WatchPageFragment
          )fragment).showGame(game, playing, game
          .getString("blackName"));
        // Added only after showGame succeeds, so a failed display never starts a watch listener.
        Lanrinia24App.getInstance().addCommandListener(
          ((WatchPageFragment
          )fragment).watchHandler);
      }
      catch (Exception ex)
      {
        WatchPageFragment.logger.getClass();
        androidx.core.view.accessibility.d_2.e(ex);
      }
      break;
    }
    }
  }
}
