package app.render;

/** Counts repeated positions while one side keeps the opponent's king in check. */
final class SideTracker extends RepetitionHistory {
	Board game;
	
	/** Whether this object tracks the black player. */
	final boolean black;
	
	
	public SideTracker(Board game, boolean black) {
		this.game = game;
		this.black = black;
		// Replaces the counters that the superclass constructor already created.
		blackCounts = new PositionCounter();
		whiteCounts = new PositionCounter();
	}
	
	/* 
	 * Increments the appropriate position count. A position after the opponent's
	 * move is counted only while entries exist. After the tracked side's move, all
	 * entries are cleared first unless the opponent's king is in check.
	 */
	public final void addPosition(boolean newBlack, long repetitionKey) {
		PositionCounter moverCounts = newBlack ? blackCounts : whiteCounts;
		PositionCounter trackedCounts = black ? blackCounts : whiteCounts;
		// An opponent's position is counted only while the tracked side is in a run of checks.
		if (newBlack != black) {
			if (hasPositions()) {
				moverCounts.increment(repetitionKey);
			}
			return;
		}
		// A tracked move that does not give check ends the run: both counters are cleared and the
		// new position starts a fresh run.
		if (game.isKingInCheck(!black)) {
			trackedCounts.increment(repetitionKey);
		} else {
			blackCounts.clear();
			whiteCounts.clear();
			trackedCounts.increment(repetitionKey);
		}
	}
	
	/** Whether the appropriate player's position counter contains any entries. */
	public final boolean hasPositions() {
		return (black ? blackCounts : whiteCounts).size() != 0;
	}
}
