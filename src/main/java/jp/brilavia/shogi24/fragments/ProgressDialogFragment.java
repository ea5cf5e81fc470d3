/*
 * Shows a message in a dark progress dialog hosted by a DialogFragment, set up only through the
 * MESSAGE, CANCELABLE, ID and INFO arguments that newInstance writes. The static helpers add
 * dialogs under a tag and later find them by the same tag to dismiss them: "ProgressFragment" for
 * showMessage and dismissProgress, "ProgressFragment" plus the id for the by-id pair.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;

/**
 * 進捗状況を示すダイアログを表す
 */
public class ProgressDialogFragment extends DialogFragment {

	/**
	 * コンストラクタ
	 */
	public ProgressDialogFragment() {
    }

    @Override
    public final void dismiss() {
    	// A NullPointerException raised while dismissing is swallowed, so calls from onStop and
    	// the static helpers do not fail on it.
    	try {
    		onDismiss(getDialog());
    	} catch (NullPointerException e) {
    	}
    }
    
    /**
     * 進捗報告専用ダイアログを閉じる
     * @param manager
     */
    public static void dismissProgress(FragmentManager manager) {
    	if (manager==null) {
    		return;
    	}
    	String tag = "ProgressFragment";
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismiss();
        }
    }
    
    /**
     * 進捗ダイアログを作成する
     * @param message 進捗状況　またはメッセージ
     * @param cancellable このダイアログをキャンセルできるなら true
     * @param id ダイアログを識別する ID
     * @param showCancelButton キャンセルボタンと情報アイコンを表示するなら true
     * @return 作成したダイアログ
     */
    public static ProgressDialogFragment newInstance(String message,
    		boolean cancellable, int id, boolean showCancelButton) {
        Bundle args = new Bundle();
        args.putString("MESSAGE", message);
        args.putBoolean("CANCELABLE", cancellable);
        args.putInt("ID", id);
        args.putBoolean("INFO", showCancelButton);
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.setArguments(args);
        return f;
    }
    
    /**
     * Returns true when the add transaction was committed and false when it threw
     * IllegalStateException.
     */
    public static boolean showDialog(
    		FragmentManager manager, DialogFragment dialog, String tag) {
        try {
            FragmentTransaction txn = manager.beginTransaction();
            txn.add(dialog, tag);
            txn.commitAllowingStateLoss();
            return true;
        } catch (IllegalStateException x) {
            return false;
        }
    }

    /**
     * Cancelable, id 0, no cancel button, under the plain "ProgressFragment" tag that
     * dismissProgress looks up; it does not check for an existing dialog first.
     */
    public static void showMessage(FragmentManager manager, String message) {
    	ProgressDialogFragment pleaseWait =
				ProgressDialogFragment.newInstance(message, true, 0, false);
    	showDialog(manager, pleaseWait, "ProgressFragment");
	}

	public static void showProgressById(
			FragmentManager manager,
			String message,
			boolean cancelable, int id) {
		// The tag embeds the id, so id 5 gives "ProgressFragment5", the same tag
		// dismissProgressById builds for that id.
		String stag = "ProgressFragment" + id;
		showProgressDialog(
				manager, message, cancelable, id, false, stag);
	}

    public static void dismissProgressById(FragmentManager manager, int id) {
    	if (manager==null) {
    		return;
    	}
    	String tag = "ProgressFragment" + id;
    	Fragment progress = manager.findFragmentByTag(tag);
    	if (progress instanceof DialogFragment) {
    		((DialogFragment) progress).dismiss();
    	}
	}

	public static ProgressDialogFragment showProgressDialog(
			FragmentManager manager, String message, boolean cancellable, int id,
			boolean showCancelButton, String tag) {
		// Returns null without showing anything when a fragment already holds the tag, and also
		// when showDialog fails; otherwise returns the new dialog.
		ProgressDialogFragment result = null;
		Fragment progress = manager.findFragmentByTag(tag);
    	if (progress != null) {
    		return result;
    	}
		result = newInstance(message, cancellable, id, showCancelButton);
		return showDialog(manager, result, tag) ? result : null;
	}
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog result = new ProgressDialog(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        Bundle args = getArguments();
        result.setMessage(args.getString("MESSAGE"));
        // CANCELABLE defaults to true when absent and is applied to the fragment through
        // setCancelable.
        boolean cancelable = args.getBoolean("CANCELABLE", true);
        setCancelable(cancelable);
        // INFO adds a neutral Cancel button wired to a DialogButtonListener with code 7, plus an
        // info icon.
        if (args.getBoolean("INFO")) {
        	result.setButton(DialogInterface.BUTTON_NEUTRAL,
        			getString(R.string.Cancel), new DialogButtonListener(this,
        					7));
        	result.setIcon(android.R.drawable.ic_dialog_info);
        }
        return result;
    }
    
    @Override
    public final void onStop() {
    	super.onStop();
    	// The dialog is closed whenever the fragment stops, for example when the app goes to the
    	// background.
    	dismiss();
    }
}
