/*
 * Saves each seek bar change as the SnVl preference, then runs the optional update runnable.
 */
package jp.brilavia.shogi24.fragments;

import android.widget.SeekBar;

import jp.brilavia.shogi24.Lanrinia24App;

final class SeekBarRunnableListener implements SeekBar.OnSeekBarChangeListener
{
  final Runnable updateViewRunnable;
  
  SeekBarRunnableListener(Runnable r)
  {
    updateViewRunnable = r;
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar bar) {}
  
  @Override
  public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
  {
    // Stored on every change, including ones made in code, because fromUser is not checked.
    Lanrinia24App.getInstance().putIntPref("SnVl", progress);
    
    // A null runnable only skips the view refresh.
    if (updateViewRunnable != null) {
      updateViewRunnable.run();
    }
  }
  
  @Override
  public final void onStopTrackingTouch(SeekBar bar) {}
}
