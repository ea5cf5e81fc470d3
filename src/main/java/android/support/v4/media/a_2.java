package android.support.v4.media;

/** Builds a tag from a base name and an id. */
public class a_2 {
	public static String a(String s, int i) {
		return s + i;
	}
}
