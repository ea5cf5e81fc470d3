package androidx.core.app;

import androidx.fragment.app.FragmentManager;

/** {@link o_2#e} under its readable name. */
public class NotificationHelper {
	public static void dismissByTag(FragmentManager fm, String tag) {
		o_2.e(fm, tag);
	}
}
