package match;

import app.lanrinia.MatchPanel;
import app.render.KifuRecord;

/**
 * The suspended game whose resumption ChallengeManager waits for (ChallengeManager.start), with
 * the logged-in player it was played by.
 */
public final class ChallengeInfo {
	private final KifuRecord game;
	private final MatchPanel me;

	public ChallengeInfo(KifuRecord game, MatchPanel me) {
		this.game = game;
		this.me = me;
	}

	/** True when the player had the black pieces. */
	public boolean isBlack() {
		// Names are compared exactly, case included. A player who is neither the black nor the
		// white player counts as white, so getOpponentName then gives the black name.
		return me.getName().equals(game.getBlackName());
	}

	/** The only user whose CHALLENGED resumes this game. */
	public String getOpponentName() {
		return isBlack() ? game.getWhiteName() : game.getBlackName();
	}

	/** Game id as sent with VICTORY. */
	public String getGameId() {
		return Integer.toString(game.getGid());
	}

	/** How far the suspended game got, as its move count. */
	public int getState() {
		return game.getMoveCount();
	}

	public String getMyName() {
		return me.getName();
	}
}
