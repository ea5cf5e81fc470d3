package androidx.core.content;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.OkCancelDialogFragment;

/**
 * The app's shared helpers: its name and version, a report of the device for inquiries, and the
 * prompt shown when a guest or a free account asks for what needs registration or premium.
 * The prompt is dialog 41 of MainActivity: a guest is sent to registration, an account to the
 * premium screen.
 */
public class e_2 {
	private static final int PREMIUM_PROMPT = 41;

	public static String g(Context c) {
		// App label, a space, then the version name; an unknown package leaves only the trailing
		// space.
		return c.getApplicationInfo().loadLabel(c.getPackageManager()) + " " + versionName(c);
	}

	public static String h(Context c) {
		// Version name, device model and Android release, joined by ", " for an inquiry.
		return versionName(c) + ", " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}

	public static void j(MainActivity a, int msgRes) {
		prompt(a, msgRes);
	}

	public static void k(Activity a) {
		// k, l and m all show the same standard premium message.
		prompt(a, R.string.PremiumWarningAlertMessage0);
	}

	public static void l(Activity a) {
		prompt(a, R.string.PremiumWarningAlertMessage0);
	}

	public static void m(MainActivity a) {
		prompt(a, R.string.PremiumWarningAlertMessage0);
	}

	private static void prompt(Activity a, int msgRes) {
		// The cast throws ClassCastException unless the activity is a FragmentActivity; the prompt
		// is cancelable.
		OkCancelDialogFragment.showById(((FragmentActivity) a).getSupportFragmentManager(), PREMIUM_PROMPT,
				a.getString(R.string.PremiumWarningAlertTitle), a.getString(msgRes), true);
	}

	private static String versionName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package gives an empty version instead of an exception.
			return "";
		}
	}
}
