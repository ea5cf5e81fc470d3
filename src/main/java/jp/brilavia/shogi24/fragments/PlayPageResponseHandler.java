package jp.brilavia.shogi24.fragments;

import command.CommandListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.ShogiActivity;

import org.json.JSONObject;

/**
 * Dispatches server command responses for a PlayPageFragment; the action code picks which response
 * this instance handles.
 */
final class PlayPageResponseHandler extends CommandListener {
  
  public final int action;

  final PlayPageFragment fragment;
  
  public PlayPageResponseHandler(PlayPageFragment frgmt, String[] cmds, int action) 
  {
    this.action = action;
    fragment = frgmt;
    super(cmds);
  }
  
  @Override
  public final void onCommand(JSONObject rs)
  {
    // Action 0 waits for the login result, 1 reacts to a cancelled draw, anything else handles the
    // user status reply.
    switch (action)
      {
      case 0:
        // Other commands are ignored so this listener stays registered until a login result
        // arrives.
        if ("LOGIN_RESULT".equals(rs.optString("cmd")))
        {
          if (fragment.account.isGuest())
            PlayPageFragment.logger.getClass();
          else if ((rs.optBoolean("result")))
          {
            Lanrinia24App aApp = Lanrinia24App.getInstance();
            PlayPageFragment.logger.getClass();
            // Guests are skipped; only a successful non-guest login requests the user info and
            // then swaps listeners.
            aApp.sendCommand("cmd", "GET_USER", "name", fragment.account.getUserName());
            fragment.account.reset();
            
            aApp.addCommandListener(fragment.userInfoListener);
            // Removed only after userInfoListener is added, so the GET_USER reply has a listener
            // waiting for it.
            aApp.removeCommandListener(this);
          }
        }
        break;
      case 1:
        // The draw offer is over, so further draw responses must no longer reach the fragment.
        Lanrinia24App.getInstance().removeCommandListener(fragment.drawListener);
        androidx.core.app.o_2.e(fragment.n(), "EXCLUSIVE_DIALOG");
        PlayPageFragment.showNotice(fragment, 8, R.string.SorryICancelDraw);
        break;
      default:
        // One-shot handler: it unregisters itself before anything below can throw.
        Lanrinia24App.getInstance().removeCommandListener(this);

        if ((rs.optBoolean("result")))
          Lanrinia24App.getInstance().getUserStatus().update(rs);
        PlayPageFragment.logger.getClass();

        // A resume runs before a close when both flags are set.
        if (fragment.resumeRequested)
        {
          PlayPageFragment.prepareResume(fragment);
          Lanrinia24App.getInstance().getGameSession().resume((ShogiActivity) fragment.k(), fragment.account.getGameId(), fragment.account.getGameKey());
        }
        if (fragment.closeRequested)
          fragment.G0();
        break;
      }
  }
}
