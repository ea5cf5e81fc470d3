package jp.brilavia.shogi24;

/**
 * The dojos as numbers, 1 LOGOUT, 2 TOKYO, 3 OSAKA, and the names that stand for them in the settings
 * and in the line that opens a server connection.
 */
public class Dojo {
	private static final String[] NAMES = { "LOGOUT", "TOKYO", "OSAKA" };

	public static String nameOf(int dojo) {
		if (dojo == 0)
			throw new NullPointerException();
		return NAMES[dojo - 1];
	}

	public static int fromName(String name) {
		if (name == null)
			throw new NullPointerException();
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name))
				return i + 1;
		}
		// Unknown names throw instead of mapping to a default.
		throw new IllegalArgumentException(name);
	}
}
