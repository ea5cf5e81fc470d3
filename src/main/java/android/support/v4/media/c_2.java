package android.support.v4.media;

/** The dojo values 1 LOGOUT, 2 TOKYO, 3 OSAKA, as ints, and their names. */
public class c_2 {
	private static final String[] NAMES = { "LOGOUT", "TOKYO", "OSAKA" };

	public static String c(int dojo) {
		if (dojo == 0)
			throw new NullPointerException();
		return NAMES[dojo - 1];
	}

	public static int e(String name) {
		if (name == null)
			throw new NullPointerException();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name))
				return i + 1;
		}
		throw new IllegalArgumentException(name);
	}
}
