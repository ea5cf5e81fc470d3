package app.render;

/** Denotes the location of a player's board stand relative to the game view. */
public enum StandPosition {
	HORIZONTAL,
	VERTICAL;
}
