/*
 * Click handler whose action depends on type, with host cast to the matching activity. Type 0
 * shows help only in AccountInfoActivity. Type 1 toggles the action bar and options menu of an
 * AbstractGameActivity. Other types act on MainActivity according to login state.
 */
package jp.brilavia.shogi24.activities;

import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.ContentsFragment;

final class MenuClickListener implements View.OnClickListener {
  final FragmentActivity host;
  public final int type;

  public MenuClickListener(FragmentActivity host, int type) {
    this.type = type;
    this.host = host;
  }

  @Override
  public void onClick(View v) {
    switch (type) {
    case 0:
      ContentsFragment.showHelpOnly(((AccountInfoActivity) host).getSupportFragmentManager());
      break;
    case 1: {
      // アクションバーとメニューの表示を切り替える
      AppCompatActivity activity = (AbstractGameActivity) host;
      ActionBar actionBar = activity.getSupportActionBar();
      // Without a support action bar the click does nothing.
      if (actionBar != null) {
        // The options menu follows the bar: closed when it hides, opened when it shows.
        if (actionBar.isShowing()) {
          actionBar.hide();
          activity.closeOptionsMenu();
        } else {
          actionBar.show();
          activity.openOptionsMenu();
        }
      }
      break;
    }
    default:
      if (MainActivity.isLoggedIn()) {
        androidx.core.content.e_2.j((MainActivity) host, R.string.PremiumWarningAlertMessage0);
      } else {
        ((MainActivity) host).requestMoveOut();
      }
      break;
    }
  }
}
