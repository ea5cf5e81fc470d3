/*
 * Login-channel listener for the play page; its action number picks how a reply is handled. Action
 * 0 waits for a successful non-guest LOGIN_RESULT, requests the user's data, and swaps itself for
 * the fragment's userHandler. Action 1 removes the fragment's drawCanceledHandler, closes the
 * exclusive dialog and shows the draw-cancel notice. Any other action removes itself and updates
 * the room when the reply succeeded. It may then restart a resumed game or close the fragment.
 */
package jp.brilavia.shogi24.fragments;

import app.net.LoginResultListener;
import app.ui.UiHelper;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AbstractGameActivity;

import org.json.JSONObject;

final class PlayPageResponseHandler extends LoginResultListener {
  
  public final int action;

  final PlayPageFragment fragment;
  
  public PlayPageResponseHandler(PlayPageFragment playPage, String[] cmds, int action) 
  {
    super(cmds);
    this.action = action;
    fragment = playPage;
  }
  
  @Override
  public final void onResponse(JSONObject response)
  {
    switch (action)
      {
      case 0:
        // Replies with any other cmd are ignored, and the listener stays registered.
        if ("LOGIN_RESULT".equals(response.optString("cmd")))
        {
          // For a guest no GET_USER is sent and this listener stays registered.
          if (Lanrinia24App.getInstance().isGuest())
            PlayPageFragment.log.getClass();
          else if ((response.optBoolean("result")))
          {
            Lanrinia24App app = Lanrinia24App.getInstance();
            PlayPageFragment.log.getClass();
            app.sendCommand("cmd", "GET_USER", "name", fragment.gameController.getMyName());
            
            app.addLoginListener(fragment.userHandler);
            // Removed only after userHandler is added, so the GET_USER reply has a listener
            // waiting for it.
            app.removeLoginListener(this);
          }
        }
        break;
      case 1:
        // Removes the fragment's drawCanceledHandler, which need not be this instance, before the
        // notice is shown.
        Lanrinia24App.getInstance().removeLoginListener(fragment.drawCanceledHandler);
        UiHelper.dismissByTag(fragment.getChildFragmentManager(), "EXCLUSIVE_DIALOG");
        PlayPageFragment.showPlayDialog(fragment, 8, R.string.SorryICancelDraw);
        break;
      default:
        // Removed first, so this listener handles only one reply.
        Lanrinia24App.getInstance().removeLoginListener(this);

        if ((response.optBoolean("result")))
          Lanrinia24App.getInstance().getMatchSession().updateRoom(response);
        PlayPageFragment.log.getClass();

        // The game restarts with the controller's game and user only while the fragment is waiting
        // to resume.
        if (fragment.resumeWaiting)
        {
          PlayPageFragment.dismissPrepareDialog(fragment);
          Lanrinia24App.getInstance().getGameManager().start((AbstractGameActivity) fragment.getActivity(), fragment.gameController.getGame(), fragment.gameController.getUser());
          // the resume wait is on: only the opponent may be challenged (resume), reset()/clearState() end it
          Lanrinia24App.getInstance().getGameManager().setConnected(true);
        }
        // A pending close request is carried out after the reply has been handled.
        if (fragment.closeRequested)
          fragment.close();
        break;
      }
  }
}
