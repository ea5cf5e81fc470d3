/*
 * Game-playing screen on AbstractGameActivity with the play_page_fragment layout. On restart in
 * normal mode it sends GET_USER for the player's own name to refresh that user's data. On start, a
 * missing session shows a MemoryError dialog whose OK button restarts from MainActivity; otherwise
 * the activity registers itself as the app's current screen.
 */
package jp.brilavia.shogi24.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.ui.MessageDialogFragment;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.GameFragment;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.games.GameController;

public class PlayPageActivity extends AbstractGameActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.play_page_fragment);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    Lanrinia24App app = Lanrinia24App.getInstance();
    if (!app.isNormalMode()) return;

    GameFragment gameFragment = getGameFragment();
    GameController gameController = gameFragment != null? gameFragment.getController(): null;
    // Skipped when there is no game fragment or it has no controller.
    if (gameController != null) {
      String myName = gameController.getMyName();
      app.sendCommand("cmd", "GET_USER", "name", myName);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    
    Lanrinia24App app = Lanrinia24App.getInstance();
    if (app.isSessionMissing()) {
      // 訳アリでセッションが切れていたら認証から
      RestartClickListener rcl = new RestartClickListener(this);
      FragmentManager fragmentManager = getSupportFragmentManager();
      String message = getString(R.string.MemoryError);
      Bundle bundle = new Bundle();
      bundle.putString("MESSAGE", message);
      MessageDialogFragment dialog = new MessageDialogFragment();
      dialog.setArguments(bundle);
      dialog.positiveListener = rcl;
      // Shown under the tag OkPostProcessDialogFragment; on this path setCurrentScreen is not
      // called.
      ProgressDialogFragment.showDialog(fragmentManager, dialog, "OkPostProcessDialogFragment");
    } else {
      app.setCurrentScreen(this);
    }
  }
}
