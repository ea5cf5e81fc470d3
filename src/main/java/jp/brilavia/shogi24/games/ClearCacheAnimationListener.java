/*
 * When an animation on the game view ends, this listener drops the view's drawing cache and clears
 * its animation; repeat and start events do nothing.
 */
package jp.brilavia.shogi24.games;

import android.view.animation.Animation;

final class ClearCacheAnimationListener implements Animation.AnimationListener {
	final GameView view;

	ClearCacheAnimationListener(GameView view) {
		this.view = view;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		GameView.LOG.getClass();
		view.destroyDrawingCache();
		view.clearAnimation();
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		// Unused
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// Unused
	}
}
