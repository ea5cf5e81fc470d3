/*
 * Holds one move for a controller until the user confirms it: store overwrites the start, end and
 * piece kind, and execute passes them to sendMove.
 */
package jp.brilavia.shogi24.games;

import app.render.PieceType;

final class PendingMove {
	final GameController controller;
	private int from;
	private int to;
	private PieceType pieceKind;

	PendingMove(GameController controller) {
		this.controller = controller;
	}

	static void store(PendingMove move, int from, int to, PieceType kind) {
		move.from = from;
		move.to = to;
		move.pieceKind = kind;
	}

	static void execute(PendingMove move) {
		move.controller.sendMove(move.from, move.to, move.pieceKind);
	}
}
