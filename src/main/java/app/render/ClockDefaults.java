/*
 * Holds four default clock preset integers, two written as multiples of sixty.
 */
package app.render;

/**
 * Default clock presets.
 */
public final class ClockDefaults {

	public static final int[] PRESETS = {
			15 * 60,
			60,
			60,
			30 * 60,
	};
}
