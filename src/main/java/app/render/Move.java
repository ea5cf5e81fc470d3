package app.render;

import androidx.core.view.accessibility.d_2;

public class Move {
	private static final d_2 LOGGER = new d_2(Move.class);
	
	/** The board square of the piece's previous location, or -1 for a drop. */
	protected int from;
	
	/** The board square of the piece's next location. */
	protected int to;
	
	/** The type of piece being moved. */
	protected PieceType piece;
	
	/** The type of piece being captured, if any. */
	private PieceType captured;
	
	/** Whether the move is written as a promotion. */
	private boolean promoted;
	
	/** Whether the move was made by a sente player (black). */
	protected boolean black;
	

	
	/**
	 * Records the side to move and the promotion flag from the board before the move is applied,
	 * so it must be called while the board still shows the pre-move position.
	 */
	public Move(int from, int to, PieceType piece, PieceType captured, Board board) {
		this.from = from;
		this.to = to;
		this.piece = piece;
		this.captured = captured;
		
		this.black = board.isBlackToMove();
		// A drop (from == -1) never counts as a promotion; otherwise the flag is set when the
		// piece type at the origin square differs from the moved piece type.
		this.promoted = (from == -1) ? false : (board.pieceTypeAt(from) != piece);
	}
	
	/**
	 * Constructor used when unpacking a serialized move that contains a subset of the
	 * information that would be present in a full move record.
	 * The captured piece is left null and the move is not marked as a promotion.
	 * @param serialized A comma-delimited string whose second field holds the move's
	 *                   color, squares, and piece type.
	 */
	public Move(final String serialized) {
		// Only the second comma-delimited field is read; a string with fewer than two commas makes
		// indexOf return -1 and substring throw.
		int start = 1 + serialized.indexOf(",");
		String move = serialized.substring(start, serialized.indexOf(",", start));
		// Field layout: sign at 0, from column and row at 1-2, to column and row at 3-4, and the
		// piece type name in the last two characters.
		this.black = (move.charAt(0) == '+');
		int fromX = move.charAt(1);
		int fromY = move.charAt(2);
		int toX = move.charAt(3);
		int toY = move.charAt(4);
		// Squares are stored as a zero-based column plus nine times a zero-based row.
		if (fromX == '0') {
			this.from = -1;
		}
		else {
			this.from = (fromX - '1') + (fromY - '1') * 9;
		}
		this.to = (toX - '1') + (toY - '1') * 9;
		// valueOf throws IllegalArgumentException when the two trailing characters name no
		// PieceType constant.
		this.piece = PieceType.valueOf(move.substring(move.length() - 2));
		this.promoted = false;
		this.captured = null;
	}
	
	public final PieceType getCaptured() {
		return captured;
	}

	/** Returns the move duration, or zero if this move record contains no timestamp. */
	public int getTime() {
		return 0;
	}

	public final boolean isPromoted() {
		return promoted;
	}
	
	public final void setCaptured(PieceType captured) {
		this.captured = captured;
	}
	
	public final void setPromoted(boolean promoted) {
		this.promoted = promoted;
	}
	
	/**
	 * Produces a string containing the move's color, previous position, current
	 * position, and piece type.
	 */
	public final String encode() {
		// The output mirrors the layout read by the String constructor, with "00" written for a
		// drop.
		StringBuilder builder = new StringBuilder();
		builder.append(black ? '+' : '-');
		if (from == -1) {
			builder.append("00");
		} else {
			Board.appendSquare(builder, from);
		}
		Board.appendSquare(builder, to);
		builder.append(piece.name());
		return builder.toString();
	}

	/** Produces a Japanese-style notation of the move. */
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		Board.appendSquare(builder, to);

		// For a promotion the notation uses the unpromoted piece name followed by 成; a piece not
		// found among the six promoted types keeps its own name.
		if (promoted) {
			PieceType unpromoted = piece;
			for (int i = 5; i >= 0; i--) {
				if (unpromoted == PieceType.PROMOTED_PIECES[i]) {
					unpromoted = PieceType.UNPROMOTED_PIECES[i];
					break;
				}
			}
			builder.append(PieceType.PIECE_NAMES[unpromoted.ordinal()]).append("成");
		} else {
			builder.append(PieceType.PIECE_NAMES[piece.ordinal()]);
		}

		// A drop is marked with 打 and has no origin square in parentheses.
		if (from < 0) {
			builder.append("打");
		} else {
			builder.append("(");
			Board.appendSquare(builder, from);
			builder.append(")");
		}
		return builder.toString();
	}
	
	/**
	 * Constructs a move using additional information from the provided record.
	 * @param from   The board square the piece leaves, or -1 for a drop.
	 * @param to     The board square the piece moves to.
	 * @param piece  The type of piece moved.
	 * @param record The record supplying the captured piece and the side to move.
	 */
	public Move(int from, int to, PieceType piece, KifuRecord record) {
		// The captured piece is whatever the record holds on the destination square before the
		// move, and it may be null.
		this.captured = record.pieceTypeAt(to);
		this.from = from;
		this.to = to;
		this.piece = piece;
		this.black = record.isBlackToMove();
		this.promoted = (from == -1) ? false : (record.pieceTypeAt(from) != piece);
	}
}
