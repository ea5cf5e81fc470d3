package android.support.v4.media;

/** {@link a_2#a} under its readable name. */
public class FragmentTagHelper {
	public static String makeTag(String name, int id) {
		return a_2.a(name, id);
	}
}
