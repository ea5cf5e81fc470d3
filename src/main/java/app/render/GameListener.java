package app.render;

/** Told when the board view changes its drawing scale (GameView.setOnScaleChangeListener). */
public interface GameListener {
	/**
	 * Called when the scale changes; no value is passed.
	 */
	void onEvent();
}
