package androidx.fragment.app;

/** Ordinal of an enum value kept as an int (1-based; 0 stands for null). */
public class e2 {
	public static int b(int v) {
		if (v == 0)
			throw new NullPointerException();
		return v - 1;
	}
}
