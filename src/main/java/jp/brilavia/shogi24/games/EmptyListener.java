/*
 * Implements both render callback interfaces with methods that do nothing when called.
 */
package jp.brilavia.shogi24.games;

import app.render.GameCallback;
import app.render.GameListener;

final class EmptyListener implements GameListener, GameCallback {
	public EmptyListener() {
	}

	@Override
	public final void onEvent() {
	}

	@Override
	public final void onRuffle() {
	}
}
