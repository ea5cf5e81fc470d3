package app.render;

/** Ordinal of an enum value kept as an int (1-based; 0 stands for null). */
public class EnumOrdinal {
	public static int of(int v) {
		// 0 stands for null and throws like unboxing one; e.g. 3 gives 2.
		if (v == 0)
			throw new NullPointerException();
		return v - 1;
	}
}
