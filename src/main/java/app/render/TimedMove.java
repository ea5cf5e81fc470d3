package app.render;

import androidx.core.view.accessibility.d_2;

/**
 * A Move that also carries the time taken, serialized as a third comma-delimited field.
 */
public final class TimedMove extends Move {
	private static final d_2 LOGGER2 = new d_2(TimedMove.class);

	/** The time taken to conclude the move. */
	private int time;
	
	
	public TimedMove(final int from, final int to, final PieceType piece, final KifuRecord record, final int time) {
		super(from, to, piece, record);
		this.time = time;
	}
	
	@Override
	public final int getTime() {
		return time;
	}

	/**
	 * Produces a comma-delimited string containing the encoded move and the time.
	 */
	public final String toTimedString() {
		StringBuilder builder = new StringBuilder(encode());
		builder.append(",");
		builder.append(time);
		return builder.toString();
	}
	
	/**
	 * Creates a new TimedMove instance from a serialized string.
	 * @param serialized A comma-delimited string whose second field is the encoded move
	 *                   and whose third field is the time taken to make the move.
	 */
	public TimedMove(String serialized) {
		super(serialized);
		// Locates the third field; the time runs to the next comma or to the end of the string.
		int start = 1 + serialized.indexOf(",", 1 + serialized.indexOf(","));
		String timeString;
		int end = serialized.indexOf(",", start);
		timeString = (end == -1 ? serialized.substring(start) : serialized.substring(start, end));
		// Unparsable or empty time text falls back to zero.
		try {
			time = Integer.parseInt(timeString);
		} catch (NumberFormatException ignored) {
			time = 0;
		}
		toTimedString();
	}
}
