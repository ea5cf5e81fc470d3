package jp.brilavia.shogi24.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

/** What the user sees of the app's dialogs (all framework AlertDialogs). */
final class Dialogs {
	private Dialogs() {
	}

	/** Whether a dialog with this message is showing now. */
	static boolean showing(String message) {
		// Only a dialog still showing counts. String.valueOf turns a null message into "null", so
		// the comparison never throws.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	/** Presses a button of the showing dialog with this message. */
	static void press(String message, int which) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				((AlertDialog) d).getButton(which).performClick();
				return;
			}
		// Fails the test at once rather than letting a later wait time out.
		throw new AssertionError("no dialog showing " + message);
	}
}
