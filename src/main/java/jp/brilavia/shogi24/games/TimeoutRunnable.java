/*
 * Ends the controller's game after a timeout, recording the opponent as winner with reason "T".
 */
package jp.brilavia.shogi24.games;

final class TimeoutRunnable implements Runnable {
	final GameController controller;

	TimeoutRunnable(GameController game) {
		controller = game;
	}

	@Override
	public final void run() {
		GameController game = controller;
		game.endGame(0, game.playerIsFirst ? "W" : "B", "T");
	}
}
