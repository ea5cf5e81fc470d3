/*
 * Back and forward buttons for a game: mode 0 steps one move back, any other mode one move
 * forward, and both then redraw the board.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;

final class PlayControlClickListener implements View.OnClickListener {
	public final int mode;
	final GameFragment fragment;

	public PlayControlClickListener(GameFragment gameFragment, int mode) {
		this.mode = mode;
		fragment = gameFragment;
	}

	@Override
	public final void onClick(View view) {
		GameFragment gameFragment = fragment;
		switch (mode) {
			case 0:
				// Taps are ignored once the activity is gone.
				if (!gameFragment.isActivityAlive()) {
					return;
				}
				gameFragment.gameController.seekByAndRefresh(-1);
				gameFragment.refreshBoard();
				return;
			default:
				if (!gameFragment.isActivityAlive()) {
					return;
				}
				gameFragment.gameController.seekByAndRefresh(1);
				gameFragment.refreshBoard();
				return;
		}
	}
}
