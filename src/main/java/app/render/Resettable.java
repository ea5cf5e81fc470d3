package app.render;

/** A board part whose selection or highlight can be cleared. */
public interface Resettable {
	/**
	 * Implementations clear their own state; LabelLayout does not invalidate here.
	 */
	void reset();
}
