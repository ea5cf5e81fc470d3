/*
 * Shows a victory dialog that cannot be cancelled, with optional reason and praise texts and
 * yes/no buttons. showVictoryDialog packs the texts and the id 301 into the arguments and keeps at
 * most one such dialog by its tag. onCreateDialog fills the layout from those arguments. Both
 * buttons share one ActionClickListener with code 12. The fragment also holds a reply handler for
 * "VICTORY_RESULT" and a flag that starts false.
 */
package jp.brilavia.shogi24.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.net.LoginResultListener;
import jp.brilavia.shogi24.R;

public class VictoryDialogFragment extends DialogFragment
{
    public static void showVictoryDialog(FragmentManager fragmentManager, String reason, String praise)
    {
        if (fragmentManager.findFragmentByTag("VictoryDialogFragment") != null)
            // There is one already being shown.
            return;

        Bundle bundle = new Bundle();
        bundle.putInt("ID", DIALOG_ID);
        bundle.putString("REASON", reason);
        bundle.putString("PRAISE", praise);
        DialogFragment dialog = new VictoryDialogFragment();
        dialog.setArguments(bundle);
        ProgressDialogFragment.showDialog(fragmentManager, dialog, "VictoryDialogFragment");
    }

    @Override
    public final void dismiss()
    {
        this.onDismiss(getDialog());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.victory);

        Bundle bundle = getArguments();
        String reason = bundle.getString("REASON");
        // A null text leaves the layout's own text in place.
        if (reason != null)
        {
            TextView textView = (TextView) dialog.findViewById(R.id.reason);
            textView.setText(reason);
        }

        String praise = bundle.getString("PRAISE");
        if (praise != null)
        {
            TextView textView = (TextView) dialog.findViewById(R.id.praise);
            textView.setText(praise);
        }

        View.OnClickListener listener = new ActionClickListener(12, this);
        dialog.findViewById(R.id.yes_button).setOnClickListener(listener);
        dialog.findViewById(R.id.no_button).setOnClickListener(listener);

        // With cancelling turned off, the dialog closes only through its buttons or from code, not
        // with the back key or an outside touch.
        this.setCancelable(false);
        return dialog;
    }

    private static final int DIALOG_ID = 301;
    final LoginResultListener resultListener = new ServerReplyHandler(this, new String[] {"VICTORY_RESULT"}, 3);
    boolean resultReceived = false;
}
