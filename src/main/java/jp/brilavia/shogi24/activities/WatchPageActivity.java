/*
 * Game-watching screen on AbstractGameActivity with the watch_page_fragment layout, plus a static
 * helper that packs its launch arguments.
 */
package jp.brilavia.shogi24.activities;

import android.os.Bundle;

import jp.brilavia.shogi24.R;

import org.json.JSONObject;

public class WatchPageActivity extends AbstractGameActivity {
  private static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(WatchPageActivity.class);

  /**
   * Copies outState when given so its keys survive, then sets game to the JSON text, playing and
   * watched_player; apiJson must be non-null.
   */
  public static Bundle buildArguments(Bundle outState, JSONObject apiJson, boolean playing, String player) {
    Bundle ret = outState != null? new Bundle(outState): new Bundle();
    ret.putString("game", apiJson.toString());
    ret.putBoolean("playing", playing);
    ret.putString("watched_player", player);
    return ret;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    { LOG.getClass();
      }

    setContentView(R.layout.watch_page_fragment);
  }
}
