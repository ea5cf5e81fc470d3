/*
 * Back-stack change listener that EntryPageActivity.onCreate registers on its support fragment
 * manager.
 */
package jp.brilavia.shogi24.activities;

import androidx.fragment.app.FragmentManager;

final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
  @Override
  public void onBackStackChanged() {
    { EntryPageActivity.LOG.getClass();
      }
  }
}
