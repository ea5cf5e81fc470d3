package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.brilavia.shogi24.R;

public class MessageDialogFragment extends DialogFragment {
	public static final int NONE;

	public DialogInterface.OnClickListener positiveListener;

	static {
		NONE = 0;
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// positiveListener is read only when the dialog
		// is built, so it must be set first.
		return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
						.setMessage(getArguments().getString("MESSAGE"))
						.setPositiveButton(getString(R.string.OK), positiveListener)
						.create();
	}
}
