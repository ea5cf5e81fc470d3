package androidx.core.view.accessibility;

/** The app's logger under its readable name. */
public class ClassLogger extends d_2 {
	public ClassLogger(Class<?> owner) {
		// Only forwards the owner; behaves exactly as d_2.
		super(owner);
	}
}
