/*
 * Shows the server alert as a notice dialog with a check box, and on dismiss remembers whether
 * that text should stay hidden. showNotice shows it only when there is a message, no notice is
 * already open, and either AlTd is unset or it is a new day. Dismissing sets AlTd; with the box
 * checked it also stores the message's MD5 hex in CrMd. A later call skips a message with the same
 * hash, while a changed text removes CrMd and is shown.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class NoticeDialogFragment extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		// An absent CANCELABLE means cancelable; showNotice always passes false.
		boolean cancelable = args.getBoolean("CANCELABLE", true);
		setCancelable(cancelable);
		String okText = args.getString("OK_STRING");
		if (okText == null) okText = getString(R.string.OK);

		Activity activity = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity,
				AlertDialog.THEME_DEVICE_DEFAULT_DARK)
			.setView(View.inflate(activity, R.layout.notice, null))
			.setTitle(R.string.ShogiNotice)
			.setMessage(args.getString("MESSAGE"))
			.setPositiveButton(okText, new DialogButtonListener(this, 5));

		builder.setIcon(android.R.drawable.ic_dialog_info);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);

		// The check box lives in the notice layout set as the dialog's custom view.
		CheckBox checkBox = (CheckBox) ((Dialog) dialog).findViewById(R.id.noMore);

		Lanrinia24App session = Lanrinia24App.getInstance();
		session.putBoolPref("AlTd", true); //We don't display next modal alert.

		if (checkBox.isChecked())
		{
			String message = getArguments().getString("MESSAGE");
			session.putStringPref("CrMd", md5Hex(message));
		}
	}

	public static String md5Hex(String str) {

		String algorithm = "MD5";
		byte[] md5Bytes = null;
		try {
			byte[] strEncode = str.getBytes();
			MessageDigest md5 = MessageDigest.getInstance(algorithm);
			md5.update(strEncode);
			md5Bytes = md5.digest();
		} catch(NoSuchAlgorithmException e) {}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Pads to two hex digits: byte 0x0a gives "0a" not "a", so every digest becomes 32
			// characters.
			if ((md5Bytes[i] & 0xff) < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(md5Bytes[i] & 0xff));
		}
		return sb.toString();
	}

	@Override
	public void dismiss()
	{
		onDismiss(getDialog());
	}

	public static void showNotice(FragmentManager manager, String alertString)
	{
		final Lanrinia24App session = Lanrinia24App.getInstance();

		String message = session.getAlert();

		if (!TextUtils.isEmpty(message) &&
				manager.findFragmentByTag("NoticeDialogFragment") == null &&
				(!session.getBoolPref("AlTd") || session.isNewDay()))
		{
			String currentMsg = session.getStringPref("CrMd");

			if (currentMsg != null)
			{
				// Equal hashes mean this exact text was checked off, so nothing is shown.
				if (currentMsg.equals(md5Hex(message)))
				{
					return;
				}
				else
				{
					// A different text clears the old hash so it can be shown and checked off
					// anew.
					session.removePref("CrMd");
				}
			}

			Bundle args = new Bundle();
			args.putString("MESSAGE", message);
			args.putBoolean("CANCELABLE", false);
			args.putString("OK_STRING", alertString);

			DialogFragment newFragment = new NoticeDialogFragment();
			newFragment.setArguments(args);

			ProgressDialogFragment.showDialog(manager, newFragment, "NoticeDialogFragment");
		}
	}


}
