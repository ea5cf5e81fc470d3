/*
 * Shows a dark alert dialog holding a progress view, a message taken from the arguments and a
 * Cancel button. The caller can switch the progress view between a timed bar and a spinner.
 * Whether the dialog can be cancelled comes from the "CANCELABLE" argument, which reads as false
 * when absent.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.brilavia.shogi24.R;

public class ProgressDialogFragment2 extends DialogFragment
{
    @Override
    public final void dismiss()
    {
        this.onDismiss(getDialog());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogInterface.OnClickListener cancelListener = new CancelDialogListener(this, 1);
        Bundle bundle = getArguments();
        // Cancelability is set on both the fragment and the dialog, so the back key and outside
        // touches follow the same argument.
        this.setCancelable(bundle.getBoolean("CANCELABLE"));

        View progress = View.inflate(this.getActivity(), R.layout.multi_progress, null);
        TextView message = (TextView) progress.findViewById(R.id.message);
        message.setText(this.getArguments().getString("MESSAGE"));

        Dialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
            .setView(progress)
            .setNegativeButton(R.string.Cancel, cancelListener)
            .create();
        dialog.setCancelable(bundle.getBoolean("CANCELABLE"));
        return dialog;
    }

    /**
     * Needs the dialog to exist already. A positive value such as 30 shows the timer bar with a
     * maximum of 30 and hides the spinner. Zero or below shows the spinner instead.
     */
    protected final void updateProgress(int timerMax)
    {
        Dialog dialog = this.getDialog();
        View timer = dialog.findViewById(R.id.timerProgress);
        View spin = dialog.findViewById(R.id.spinProgress);
        if (timerMax > 0)
        {
            timer.setVisibility(View.VISIBLE);
            ((ProgressBar) timer).setMax(timerMax);
            spin.setVisibility(View.GONE);
        }
        else
        {
            spin.setVisibility(View.VISIBLE);
            timer.setVisibility(View.GONE);
        }
    }
}
