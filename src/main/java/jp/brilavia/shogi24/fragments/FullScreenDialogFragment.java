/*
 * Shows the settings screen as a dark, title-less dialog that fills the whole window. The content
 * comes from SettingsFragment.createSettingsView, with a close button wired to
 * FragmentClickListener code 14 and a PageActionRunnable of code 1 for the settings actions.
 */
package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import jp.brilavia.shogi24.R;

public class FullScreenDialogFragment extends DialogFragment {
    public FullScreenDialogFragment() {
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public final void dismiss() {
        // Dismissal goes through onDismiss with the current dialog instead of the base dismiss.
        onDismiss(getDialog());
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState){
        LayoutInflater lf = getActivity().getLayoutInflater();
        // The first child of the activity's content view is passed as the parent, so the inflated
        // settings view gets layout parameters from the page it covers.
        View v = SettingsFragment.createSettingsView(lf, (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0), new PageActionRunnable(1, this));

        v.findViewById(R.id.closeout).setOnClickListener(new FragmentClickListener(14, this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setView(v);
        final Dialog dialog = builder.create();

        return dialog;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Set on the shown dialog: before it is shown, its window's floating layout would reset it.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
