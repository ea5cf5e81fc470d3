package app.render;

class RepetitionHistory {
	
	/** Maps a repetition key to the number of times it appears on a black turn. */
	protected PositionCounter blackCounts;
	
	/** Maps a repetition key to the number of times it appears on a white turn. */
	protected PositionCounter whiteCounts;

	public RepetitionHistory() {
		blackCounts = new PositionCounter();
		whiteCounts = new PositionCounter();
	}
	
	/**
	 * Tests whether a position has occurred at least four times on a turn of a
	 * particular player.
	 * @param black Whether to check black (true) or white (false).
	 * @param repetitionKey The key of the position.
	 * @return Whether the same position has occurred four times.
	 */
	public final boolean isFourfold(boolean black, long repetitionKey) {
		// A count of four or more indicates a fourfold repetition.
		PositionCounter counter = black ? blackCounts : whiteCounts;
		return (counter.getCount(repetitionKey) >= 4);
	}
}
