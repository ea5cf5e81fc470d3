/*
 * Callback receiving a choice index, its dialog and the new checked state.
 */
package app.ui;

import android.content.DialogInterface;

public interface MultiChoiceListener {
	public void onChoiceChanged(int which, DialogInterface dialog, boolean isChecked);
}
