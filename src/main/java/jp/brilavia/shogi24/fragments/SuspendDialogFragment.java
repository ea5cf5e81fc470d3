/*
 * Shows a non-cancelable Yes/No suspend dialog whose two buttons share one listener. Creating the
 * dialog schedules dismissRunnable for 10 seconds later, and every dismissal goes through
 * onDismiss, which removes that pending runnable.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import jp.brilavia.shogi24.R;

public class SuspendDialogFragment extends DialogFragment {
    final DialogInterface.OnClickListener clickListener = new CancelDialogListener(this, 2);
    /**
     * Runs after 10 seconds unless the dialog is dismissed first; clearDismissRunnable clears it so
     * dismissal will not cancel it again.
     */
    Runnable dismissRunnable = new DispatchRunnable(4, this);
    final Handler handler = new Handler();

    static void clearDismissRunnable(SuspendDialogFragment dialog) {
        dialog.dismissRunnable = null;
    }

    @Override
    public final void dismiss() {
        onDismiss(getDialog());
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        this.handler.postDelayed(this.dismissRunnable, 10000L);
        View inflate = View.inflate(getActivity(), R.layout.play_closed, null);
        AlertDialog.Builder cancelable = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.Suspend).setView(inflate);
        return cancelable.setPositiveButton(getString(R.string.Yes), this.clickListener)
                .setNegativeButton(getString(R.string.No), this.clickListener).setCancelable(false).create();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // The field is cleared after removal, so a repeated dismissal skips this block.
        Runnable runnable = this.dismissRunnable;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
            this.dismissRunnable = null;
        }
        super.onDismiss(dialogInterface);
    }
}
