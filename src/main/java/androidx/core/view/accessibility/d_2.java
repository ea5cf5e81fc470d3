package androidx.core.view.accessibility;

import android.util.Log;

/**
 * The app's per-class logger. Debug calls carry no arguments and write nothing; a caught
 * exception is written to the log.
 */
public class d_2 {
	public d_2(Class<?> owner) {
	}

	public static void d() {
	}

	public static void e(Throwable t) {
		// Written as a warning under the tag "Shogi24", with the stack trace.
		Log.w("Shogi24", t);
	}
}
