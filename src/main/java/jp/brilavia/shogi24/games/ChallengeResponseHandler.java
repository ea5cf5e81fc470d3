/*
 * Handles two server replies chosen by type: type 0 is the REGISTRATION_RESULT that
 * startRegistration listens for, and type 1 is the CHALLENGE_CONFIRMATION answer sent after
 * tickWait cancels an outstanding challenge. Each instance unregisters itself once it has handled
 * a reply. A failed registration shows an error and clears the manager's state. A successful one
 * sets both room codes to the lounge, calls sendVictory and shows the victory dialog.
 */
package jp.brilavia.shogi24.games;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.PlayPageActivity;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;
import jp.brilavia.shogi24.fragments.PlayPageFragment;
import jp.brilavia.shogi24.fragments.VictoryDialogFragment;

import org.json.JSONObject;

/** 对契约的服务器响应处理器。 */
final class ChallengeResponseHandler extends app.net.LoginResultListener {
  
  final ChallengeManager manager;
  public final int type;
  
  public ChallengeResponseHandler(ChallengeManager manager, String[] commands, int type) {
    super(commands);
    this.type = type;
    this.manager = manager;
  }
  
  @Override
  public final void onResponse(JSONObject jsonObject) {
    switch (type) {
    case 0:
      boolean result = jsonObject.optBoolean("result");
      ChallengeManager.logger.getClass();
      Lanrinia24App app = Lanrinia24App.getInstance();
      // Removed before either branch, so only the first registration reply is handled.
      app.removeLoginListener(this);
      if (!result) {
        FragmentActivity currentScreen = app.getCurrentScreen();
        // With no current screen, neither the message nor clearState runs, so the manager's state
        // stays as it was.
        if (currentScreen != null) {
          String text = currentScreen.getString(R.string.CannotGoToLounge);
          OkDialogFragment.showMessage(currentScreen.getSupportFragmentManager(), text);
          manager.clearState();
        }
      } else {
        String lounge = app.getString(R.string.CmdLounge);
        app.getMatchSession().setRoomCodes(lounge, lounge);
        ChangeRoomButtonFragment roomButton = ChangeRoomButtonFragment.findFragment((FragmentActivity) manager.host);
        if (roomButton != null) {
          roomButton.refreshWaitButton();
        }
        app.sendVictory("HORYU");
        // The cast requires manager.host to be a FragmentActivity here.
        FragmentManager fragmentManager = ((FragmentActivity) manager.host).getSupportFragmentManager();
        // The opponent-reject text appears only when registration was started by handleStatus; a
        // timeout-driven registration shows the dialog with no subject, only its question.
        String subject = manager.rejectedByOpponent ? app.getString(R.string.OpponentReject) : null;
        VictoryDialogFragment.showVictoryDialog(fragmentManager, subject, null);
        // The draw button is disabled only for a PlayPageActivity host whose game_view_fragment
        // holds a PlayPageFragment.
        if (manager.host instanceof PlayPageActivity) {
          Fragment found = ((PlayPageActivity) manager.host).getSupportFragmentManager().findFragmentById(R.id.game_view_fragment);
          PlayPageFragment pageFragment = null;
          if (found instanceof PlayPageFragment) {
            pageFragment = (PlayPageFragment) found;
          }
          if (pageFragment != null) {
            pageFragment.disableDrawButton();
          }
        }
      }
      break;
    default:
      // handleNgReason acts on the reason before this handler unregisters, so a later confirmation
      // is not seen here.
      String ngReason = jsonObject.optString("ngReason");
      manager.handleNgReason(ngReason);
      Lanrinia24App.getInstance().removeLoginListener(this);
      break;
    }
  }
  
}
