package app.render;

/** Told when the chat window is "ruffled" (swiped up and down); see RuffleScrollView. */
public interface GameCallback {
	/**
	 * Called once per recognised ruffle gesture.
	 */
	void onRuffle();
}
