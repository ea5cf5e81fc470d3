package app.render;

public final class BoardCell {
	private PieceType piece;
	private int file;
	private int rank;
	private boolean black;
	
	public BoardCell(int x, int y, PieceType piece, boolean black) {
		this.piece = piece;
		this.file = x;
		this.rank = y;
		this.black = black;
	}
	
	/**
	 * Integer.MIN_VALUE is the sentinel that encodeMove returns for an unreachable square.
	 */
	public final boolean canMoveTo(int file, int rank) {
		return piece.encodeMove(file, rank, black) != Integer.MIN_VALUE;
	}
	
	public final int[] getCoordinates(boolean dualView) {
		// Maps coordinates for the flipped view, so 1 becomes 9 and 9 becomes 1.
		return dualView ? new int[] {10 - file, 10 - rank} : new int[] {file, rank};
	}
	
	public final PieceType getPiece() {
		return piece;
	}

	public final boolean isBlack() {
		return black;
	}
	
	/**
	 * Returns the boundary status of the cell.
	 * @return True only if both coordinates lie in the range 1 to 9.
	 */
	public final boolean isOnBoard() {
		// Coordinates are one-based; 0 and 10 lie off the board.
		return (rank > 0) && (rank <= 9) && (file > 0) && (file <= 9);
	}
}
