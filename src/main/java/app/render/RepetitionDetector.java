package app.render;

public final class RepetitionDetector {
	private RepetitionHistory history;
	private SideTracker blackTracker;
	private SideTracker whiteTracker;
	private boolean lastBlack;
	private long lastKey;
	
	public RepetitionDetector(Board game){
		history = new RepetitionHistory();
		
		blackTracker = new SideTracker(game, true);
		whiteTracker = new SideTracker(game, false);
		
		// Black moves first.
		lastBlack = true;
	}
	
	public final void recordPosition(boolean black, long repetitionKey) {
		// The position counter that corresponds to the color that just moved.
		PositionCounter counter = black ? history.blackCounts : history.whiteCounts;
		// Overall counts are kept regardless of checks; the trackers keep only the counts within
		// runs of checks.
		counter.increment(repetitionKey);
		
		// Feed the position to the trackers of repeated checks.
		blackTracker.addPosition(black, repetitionKey);
		whiteTracker.addPosition(black, repetitionKey);
		
		// Store for fourfold check
		lastBlack = black;
		lastKey = repetitionKey;
	}
	
	/** Erases all stored position data. */
	public final void reset() {
		history.blackCounts.clear();
		history.whiteCounts.clear();
		blackTracker.blackCounts.clear();
		blackTracker.whiteCounts.clear();
		whiteTracker.blackCounts.clear();
		whiteTracker.whiteCounts.clear();
	}

	/**
	 * Tests whether the last position has occurred four times during a series of
	 * checks by one side.
	 * @return 1 if it happened during black's checks, -1 if during white's checks,
	 * otherwise 0.
	 */
	public final int checkRepetition() {
		// Black's tracker is tested first, so when both trackers match the result is 1.
		if (blackTracker.hasPositions() && blackTracker.isFourfold(lastBlack, lastKey)) {
			return 1;
		}
		return (whiteTracker.hasPositions() && whiteTracker.isFourfold(lastBlack, lastKey))
			? -1
			: 0;
	}
	
	/** 
	 * Tests whether a position has occurred exactly three times during the given
	 * side's series of checks.
	 * @param newBlack Whether to check black's tracker (true) or white's (false).
	 * @param repetitionKey The key of the position.
	 */
	public final boolean isThreefold(boolean newBlack, long repetitionKey) {
		RepetitionHistory historyToCheck = (newBlack ? blackTracker : whiteTracker);
		// Exactly 3 matches, so a count of four or more returns false.
		PositionCounter otherPlayerRepetitions = newBlack ? historyToCheck.blackCounts : historyToCheck.whiteCounts;
		return (otherPlayerRepetitions.getCount(repetitionKey) == 3);
	}
	
	/**
	 * Returns true only when the last recorded position has occurred at least four
	 * times on turns of the player who last moved.
	 */
	public final boolean isFourfoldNow() {
		return history.isFourfold(lastBlack, lastKey);
	}
}
