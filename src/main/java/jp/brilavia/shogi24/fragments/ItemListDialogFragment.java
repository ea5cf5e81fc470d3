/*
 * Shows a cancelable list of strings as a dialog, tagged with an integer id in its arguments, and
 * reports taps through a DialogButtonListener with code 3.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 項目の一覧から選択するダイアログを表す
 */
public class ItemListDialogFragment extends DialogFragment {

    /**
     * コンストラクタ
     */
    public ItemListDialogFragment() {}

    @Override
    public final void dismiss() {
        onDismiss(getDialog());
    }

    public static void showItemList(FragmentManager manager,
            int id, String[] items) {
    	String tag = "ItemListDialogFragment";
        // Only one list per fragment manager: if a fragment with this tag is already registered,
        // the call returns and nothing new is shown.
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing != null)
            return;

        Bundle args = new Bundle();
        args.putInt("ID", id);
        args.putStringArray("ITEMS", items);
        args.putBoolean("CANCELABLE", true);
        ItemListDialogFragment f = new ItemListDialogFragment();
        f.setArguments(args);
        // Added through the shared helper, which commits allowing state loss and gives up without
        // showing anything if the transaction throws IllegalStateException.
        ProgressDialogFragment.showDialog(manager, f, tag);
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogButtonListener listener = new DialogButtonListener(
                this, 3);
        Bundle args = getArguments();
        boolean canCancel = args.getBoolean("CANCELABLE");
        Dialog result = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setItems(args.getStringArray("ITEMS"), listener
                    )
            .setCancelable(canCancel)
            .create();
        return result;
    }
    
}
