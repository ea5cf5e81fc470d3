package android.support.v4.media;

/** What is left of a debug log call: the value is turned into text and not used. */
public class e_2 {
	public static void a(Object o) {
		// Null is accepted: String.valueOf turns it into "null".
		String.valueOf(o);
	}
}
