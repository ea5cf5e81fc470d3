package screen;

/**
 * The screen that hosts the challenge and resume wait (MainActivity or a game activity);
 * ChallengeManager asks it to redraw its state.
 */
public interface GameScreen {
	/**
	 * Redraws the screen from its current challenge or resume wait state.
	 */
	void refresh();
}
