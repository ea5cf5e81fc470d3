/*
 * Closes a dialog fragment found by tag, hides the soft keyboard for a view's window, and shows a
 * short toast from a string resource; each helper is static and independent.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The app's UI helpers: dismiss a dialog by tag, hide the keyboard, show a toast. */
public class UiHelper {
	public static void dismissByTag(FragmentManager fm, String tag) {
		Fragment f = fm.findFragmentByTag(tag);
		// A missing tag or a fragment that is not a dialog does nothing.
		if (f instanceof DialogFragment)
			((DialogFragment) f).dismiss();
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void showToast(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}
}
